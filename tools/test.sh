#!/usr/bin/env bash
# Builds the app and runs all tests on a clean checkout: installs Debian's aapt (aapt2) and unzip, and the
# stand-ins' Node packages, when missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt unzip >/dev/null
fi
command -v ip >/dev/null || { apt-get update -qq && apt-get install -y -qq iproute2 >/dev/null; }  # the timer test makes a network namespace
# the tests start the stand-ins for the race servers themselves (StandIn); they need Node and socket.io
bash tools/stand-ins.sh --install
# clean: kapt (Hilt) regenerates its components only from a fresh output folder
exec mvn -B clean test "$@"
