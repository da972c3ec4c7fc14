#!/bin/bash
# Starts the local PostgreSQL 15 cluster, makes role and database sba, loads db/schema.sql. Safe to run again.
set -e
cd "$(dirname "$0")/.."
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
if ! pg_lsclusters -h | awk '$1==15 && $2=="main" {print $4}' | grep -q online; then
  $SUDO pg_ctlcluster 15 main start
fi
for i in $(seq 1 30); do pg_isready -q -h localhost && break; sleep 1; done
pg_isready -h localhost
pg() { $SUDO su postgres -c "psql -q -tA -v ON_ERROR_STOP=1 -c \"$1\""; }
[ "$(pg "select 1 from pg_roles where rolname='sba'")" = 1 ] || pg "create role sba login password 'sba'"
[ "$(pg "select 1 from pg_database where datname='sba'")" = 1 ] || pg "create database sba owner sba"
PGPASSWORD=sba psql -h localhost -U sba -d sba -v ON_ERROR_STOP=1 -q -f db/schema.sql
