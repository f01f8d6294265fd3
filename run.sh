#!/usr/bin/env bash
# Builds the program, starts the stand-in gateway, registration and update server from stubs/ on
# 127.0.0.1, and starts the program pointed at it. Preferences, transaction history, downloads and
# the Star TSP100 stand-in's registration (jpos.xml) and receipts are kept in run-data/ (or $RUN_DATA).
# SERIAL_PORTS names extra serial devices for nrjavaserial, e.g. a socat pty (see README).
set -e
cd "$(dirname "$0")"
top=$PWD
port=${STUB_PORT:-8765}
data=${RUN_DATA:-$top/run-data}
mkdir -p "$data/prefs/.systemPrefs"
mvn -q -B -DskipTests package
java -cp target/classes stubserver.StubServer "$port" stubs/releases &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
sleep 1
cp stubs/starprinter/jpos.xml "$data/"
cd "$data"
java -Djava.util.prefs.systemRoot="$data/prefs" -Djava.util.prefs.userRoot="$data/prefs" \
     -Dtalvilin.gatewayurl="http://127.0.0.1:$port/gate.php" \
     -Dtalvilin.registerurl="http://127.0.0.1:$port/interface/register" \
     -Dtalvilin.releasesurl="http://127.0.0.1:$port/client/available-releases.jcx" \
     -Dtalvilin.updateurl="http://127.0.0.1:$port/client/" \
     ${SERIAL_PORTS:+-Dgnu.io.rxtx.SerialPorts=$SERIAL_PORTS} \
     -cp "$top/target/classes:$(cat "$top/target/classpath.txt")" talvilin.jcharge.USA_ePay_Charge
