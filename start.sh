#!/usr/bin/env bash
# Builds the program, starts a socat pty pair and the device stand-in from stubs/ on 127.0.0.1:9008
# and the pty's device end, then starts the program with the other end as its serial port.
# The helpers are stopped when the program ends.
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
tty=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$tty"' EXIT
socat pty,raw,echo=0,link="$tty/device" pty,raw,echo=0,link="$tty/program" &
while [ ! -e "$tty/device" ] || [ ! -e "$tty/program" ]; do sleep 0.1; done
java stubs/device/DeviceStandIn.java 127.0.0.1 "$(readlink -f "$tty/device")" &
java -Djava.library.path=target/native -DlibNRJavaSerial.userlib="$PWD/target/native/librxtxSerial.so" \
    -Dgnu.io.rxtx.SerialPorts="$(readlink -f "$tty/program")" \
    -cp "target/classes:target/lib/*" impl.Starter
