#!/usr/bin/env bash
# Starts the stand-ins for the race servers (stubs/server) in the foreground: Mc on 6570, HTTP and socket.io
# on 6571. Installs Node and the server's npm packages when missing; --install only installs.
set -euo pipefail
cd "$(dirname "$0")/../stubs/server"
if ! command -v node >/dev/null || ! command -v npm >/dev/null; then
  apt-get update -qq && apt-get install -y -qq nodejs npm >/dev/null
fi
[ -d node_modules/socket.io ] || npm ci --no-audit --no-fund --loglevel=error
[ "${1:-}" = "--install" ] && exit 0
exec node server.js "$@"
