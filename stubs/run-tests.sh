#!/usr/bin/env bash
# Starts the stand-ins (stubs/server.js and Appium with its fake driver) on the ports that the
# tests' settings name, runs the engine's tests, or only the feature file given, and stops them.
# Usage: bash stubs/run-tests.sh [src/test/resources/features/<name>.feature]
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d stubs/appium/node_modules ] || npm ci --prefix stubs/appium --no-audit --no-fund
port() { grep -h "^$1=" src/test/resources/automation.properties src/test/resources/test-data/env.properties | sed -E 's#.*:([0-9]+).*#\1#'; }
node stubs/server.js "$(port base.url)" > stand-ins.log 2>&1 &
server=$!
APPIUM_HOME="$PWD/stubs/appium" stubs/appium/node_modules/.bin/appium --port "$(port appium.url)" >> stand-ins.log 2>&1 &
appium=$!
trap 'kill $server $appium 2>/dev/null' EXIT
for p in "$(port base.url)" "$(port appium.url)"; do
  for _ in $(seq 60); do (echo > "/dev/tcp/localhost/$p") 2>/dev/null && break; sleep 1; done
done
mvn -B clean test ${1:+"-Dcucumber.options=$1"}
