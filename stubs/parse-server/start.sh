#!/usr/bin/env bash
# Starts the stand-in backend (parse-server on Debian's PostgreSQL) on 127.0.0.1:1337/parse and
# seeds it when empty. Idempotent: what already runs is left running. stop.sh stops it.
set -euo pipefail
cd "$(dirname "$0")"

# PostgreSQL: the machine's cluster, with a role and a database for the server.
pg_lsclusters -h | while read -r ver name _ status _; do
  [ "$status" = online ] || pg_ctlcluster "$ver" "$name" start
done
as_pg() { runuser -u postgres -- "$@"; }
as_pg psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='intratables'" | grep -q 1 ||
  as_pg psql -qc "CREATE ROLE intratables LOGIN PASSWORD 'intratables'"
as_pg psql -tAc "SELECT 1 FROM pg_database WHERE datname='intratables'" | grep -q 1 ||
  as_pg createdb -O intratables intratables

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
  nohup node index.js > server.log 2>&1 &
  echo $! > server.pid
  for _ in $(seq 1 60); do health && break; sleep 1; done
  health || { cat server.log; exit 1; }
fi
node seed.js
