#!/usr/bin/env bash
# Stops the parse-server stand-in that start.sh started (PostgreSQL keeps running).
cd "$(dirname "$0")"
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null
rm -f server.pid
