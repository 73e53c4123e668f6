#!/bin/sh
# Starts the stand-in game server of stubs/ on 127.0.0.1:9900 and MainMidlet in MicroEmulator's
# window (240x320). Where there is no display, run it as: xvfb-run -a sh start.sh
cd "$(dirname "$0")"
mvn -q test-compile || exit 1
java -cp target/test-classes StubServer 9900 &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
mvn -q exec:java
