// Stand-in for the race servers the app names, on this machine: the exchange and results (Mc protocol, TCP 6570) and sign-in, files, timing and trackers (HTTP and socket.io, 6571).
'use strict';

const mc = require('./mc');
const http = require('./http');

const host = process.env.STAND_IN_HOST || '127.0.0.1';
const mcPort = +process.env.MC_PORT || 6570;
const httpPort = +process.env.HTTP_PORT || 6571;
// --idle-exit=SECONDS: stop once nothing has come in and no client is connected for that long (for test runs)
const idleArg = process.argv.find((a) => a.startsWith('--idle-exit='));
const idleExit = idleArg ? +idleArg.split('=')[1] : 0;

let open = 0;
let lastActivity = Date.now();
const activity = (change) => { open += change; lastActivity = Date.now(); };

Promise.all([mc.serve(mcPort, host, activity), http.serve(httpPort, host, activity)]).then(() => {
  console.log(`stand-ins ready: Mc ${host}:${mcPort}, HTTP and socket.io ${host}:${httpPort}`);
  if (idleExit > 0) {
    setInterval(() => {
      if (open <= 0 && Date.now() - lastActivity > idleExit * 1000) process.exit(0);
    }, 1000).unref();
  }
}, (e) => {
  console.error(`stand-ins: ${e.message}`);
  process.exit(1);
});
