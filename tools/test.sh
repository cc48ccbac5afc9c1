#!/usr/bin/env bash
# Builds the app and runs all tests on a clean checkout: installs Debian's aapt (aapt2) and unzip when missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt unzip >/dev/null
fi
# clean: kapt (Hilt) regenerates its components only from a fresh output folder
exec mvn -B clean test "$@"
