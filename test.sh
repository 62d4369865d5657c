#!/usr/bin/env bash
# Builds the stand-in host (stubs/) and the plug-in, and runs every test. The MySQL storage test
# needs a local MariaDB: run as root on Debian, this installs and starts one where none answers,
# and makes its database and user (auctionhouse / auctionhouse).
set -euo pipefail
export PATH="$PATH:/usr/sbin:/sbin"
cd "$(dirname "$0")"
if ! mariadb-admin ping >/dev/null 2>&1; then
  if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
  fi
  service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS auctionhouse;
  CREATE USER IF NOT EXISTS 'auctionhouse'@'localhost' IDENTIFIED BY 'auctionhouse';
  GRANT ALL ON auctionhouse.* TO 'auctionhouse'@'localhost';"
mvn -q -B -ntp -f stubs/pom.xml install
mvn -B -ntp test
