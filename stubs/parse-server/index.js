// Stand-in backend for the app: the real parse-server (npm) on PostgreSQL, listening on
// 127.0.0.1:1337 under /parse, with files kept on disk (DATA_DIR) and cloud/main.js as a plain
// stand-in for the game's own server code. Started by start.sh.
const fs = require('fs');
const path = require('path');

// Uploaded files (and the server's logs) live beside the database, outside any checkout, so that
// every copy of the project that starts this server sees the files the database points to. The
// logger picks its folder when parse-server is loaded, so this comes first.
const dataDir = process.env.DATA_DIR || '/var/lib/intratables-server';
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const config = {
  databaseURI: process.env.DATABASE_URI || 'postgres://intratables:intratables@127.0.0.1:5432/intratables',
  appId: 'intratables',
  clientKey: 'intratables-client',
  masterKey: process.env.MASTER_KEY || 'intratables-master',
  masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
  serverURL: `http://127.0.0.1:${port}/parse`,
  publicServerURL: `http://127.0.0.1:${port}/parse`,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  // The app creates its classes and reads other players' names and levels.
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  logLevel: 'warn',
};

(async () => {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  const http = app.listen(port, '127.0.0.1', () => console.log(`parse-server stand-in on 127.0.0.1:${port}/parse`));
  // The Android SDK reuses idle connections and does not retry a POST that finds one closed by
  // the server; it only backs off and tries again seconds later. Keep them open longer than it.
  http.keepAliveTimeout = 120000;
  http.headersTimeout = 121000;
})().catch((e) => {
  console.error(e);
  process.exit(1);
});
