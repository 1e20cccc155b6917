#!/usr/bin/env bash
# Installs MariaDB where it is missing, starts it, and creates the stats database, its user and
# the table of src/main/resources/wowzastats.sql. Safe to run again.
# Settings: DB_NAME, DB_USER, DB_PASSWORD (defaults: wowzastats, wowza, wowza).
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-wowzastats}
DB_USER=${DB_USER:-wowza}
DB_PASSWORD=${DB_PASSWORD:-wowza}

if ! dpkg -s mariadb-server >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mariadbd-safe >/dev/null 2>&1 &))
  for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb-admin ping >/dev/null
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
SQL
mariadb "$DB_NAME" < src/main/resources/wowzastats.sql
echo "MariaDB is up: database $DB_NAME, user $DB_USER, table wowzastats"
