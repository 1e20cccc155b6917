-- Stats table of the WowzaStats module: one row per HTTP, RTSP or RTMP session.
-- A row is matched for its closing UPDATE by its session or client id, serverip, an empty
-- endtime and starttime <= the end. DATETIME(3) keeps a fraction of a second instead of rounding
-- it up, so a session that ends within the second it started is still closed.
CREATE TABLE IF NOT EXISTS wowzastats (
  id                    BIGINT AUTO_INCREMENT PRIMARY KEY,
  vsqsessionid          VARCHAR(255),
  vsqdomain             VARCHAR(255),
  vsqrecordingfeed      VARCHAR(255),
  starttime             DATETIME(3) NOT NULL,
  endtime               DATETIME(3) NULL,
  vsquserid             VARCHAR(255),
  httpsessionid         VARCHAR(255),
  rtspsessionid         VARCHAR(255),
  wowzaclientid         VARCHAR(255),
  wowzaappid            VARCHAR(255),
  sessiontype           VARCHAR(32),
  wowzalocalstreamname  VARCHAR(255),
  wowzaremotestreamname VARCHAR(255),
  streamingtype         VARCHAR(32),
  serverip              VARCHAR(64),
  clientip              VARCHAR(64),
  url                   VARCHAR(2048),
  referrer              VARCHAR(2048),
  clientplayer          VARCHAR(1024),
  encoder               TINYINT,
  KEY http_session (httpsessionid, serverip),
  KEY rtsp_session (rtspsessionid, serverip),
  KEY rtmp_client (wowzaclientid, serverip)
);
