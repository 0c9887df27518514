#!/bin/sh
# Installs Debian's mariadb-server if it is missing, starts it and creates the user of config.yml
# that the tests and the start use. Run as root.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE USER IF NOT EXISTS 'raltenor'@'localhost' IDENTIFIED BY 'raltenor';
	GRANT ALL PRIVILEGES ON mc_raltenor.* TO 'raltenor'@'localhost';"
