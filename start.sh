#!/usr/bin/env bash
# Builds the stand-in server and the plugin jar, then starts the stand-in server's console with the
# plugin loaded; it reads one action a line from standard input (see README). Its folder is run/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -f stubs/pom.xml install </dev/null
mvn -q package -DskipTests </dev/null
exec mvn -q -f stubs/pom.xml exec:java -Dexec.args=target/augment-pvp.jar
