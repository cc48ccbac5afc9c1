#!/usr/bin/env bash
# Starts the app as its host does here (Robolectric: App from the manifest, then TitleActivity),
# writes target/title-screen.png and prints the texts the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/test.sh -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@" | grep -v '^\[' || true
test -s target/title-screen.png
