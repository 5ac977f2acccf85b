-- Databases and tables that the four programs read and update.
-- Every value is bound as a string, so the columns are text.
CREATE DATABASE IF NOT EXISTS esurv;
CREATE DATABASE IF NOT EXISTS health_db;
CREATE DATABASE IF NOT EXISTS comsarmi_dvr_bajaj;

CREATE TABLE IF NOT EXISTS esurv.sites (
    id INT AUTO_INCREMENT PRIMARY KEY,
    dvrip VARCHAR(64),
    atmid VARCHAR(64),
    username VARCHAR(64),
    password VARCHAR(64),
    dvrname VARCHAR(32),
    live CHAR(1)
);

CREATE TABLE IF NOT EXISTS esurv.bajajdvronline (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ipaddress VARCHAR(64),
    atmid VARCHAR(64),
    username VARCHAR(64),
    password VARCHAR(64),
    dvrname VARCHAR(32),
    status CHAR(1)
);

CREATE TABLE IF NOT EXISTS esurv.dvr_health (
    ip VARCHAR(64) PRIMARY KEY,
    cdate VARCHAR(32),
    status VARCHAR(8),
    last_communication VARCHAR(32),
    cam1 VARCHAR(32),
    cam2 VARCHAR(32),
    cam3 VARCHAR(32),
    hdd VARCHAR(32),
    latency VARCHAR(32),
    capacity VARCHAR(32),
    freespace VARCHAR(32),
    recording_from VARCHAR(32),
    login_status VARCHAR(8)
);

CREATE TABLE IF NOT EXISTS health_db.dvr_health LIKE esurv.dvr_health;
CREATE TABLE IF NOT EXISTS comsarmi_dvr_bajaj.dvr_health LIKE esurv.dvr_health;
