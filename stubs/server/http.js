// Stand-in for the race servers the app reaches over HTTP and socket.io, all on one port: sign-in (accounts from accounts.txt), the file server, the timing server, the tracker map, tracker commands and live tracker positions.
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const { Server } = require('socket.io');
const race = require('./race');

const files = new Map();  // type/uid -> {name, type, data}
const state = { raceStates: {}, trackerCommands: {}, pinRequests: [], logouts: 0 };

// accounts.txt: phone|password|cUID|name, one account a line
function accounts() {
  const file = process.env.ACCOUNTS || path.join(__dirname, 'accounts.txt');
  return fs.readFileSync(file, 'utf8').split('\n').map((l) => l.trim()).filter((l) => l && !l.startsWith('#'))
    .map((l) => { const [phone, pass, cUID, name] = l.split('|'); return { phone, pass, cUID, name }; });
}

const read = (req) => new Promise((resolve) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c)).on('end', () => resolve(Buffer.concat(chunks)));
});

function send(res, code, body, type = 'application/json; charset=utf-8') {
  res.writeHead(code, { 'Content-Type': type });
  res.end(Buffer.isBuffer(body) ? body : JSON.stringify(body));
}

// The first part of a multipart/form-data body: its file name, content type and bytes.
function firstPart(contentType, body) {
  const b = /boundary=(?:"([^"]+)"|([^;\s]+))/.exec(contentType || '');
  if (!b) return null;
  const sep = Buffer.from(`--${b[1] || b[2]}`);
  const start = body.indexOf(sep);
  if (start < 0) return null;
  const end = body.indexOf(Buffer.concat([Buffer.from('\r\n'), sep]), start + sep.length);
  const part = body.subarray(start + sep.length + 2, end < 0 ? body.length : end);
  const split = part.indexOf('\r\n\r\n');
  const head = part.subarray(0, split).toString();
  return {
    name: (/filename="([^"]*)"/.exec(head) || [])[1] || '',
    type: (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1] || 'application/octet-stream',
    data: part.subarray(split + 4),
  };
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const p = url.pathname;
  const body = await read(req);
  let json = {};
  try { json = JSON.parse(body.toString() || '{}'); } catch (e) { json = {}; }
  let m;
  if (p === '/commons/auth/') {
    const a = accounts().find((x) => x.phone === json.phone && x.pass === String(json.pass));
    return send(res, 200, a ? { datauser: { cUID: a.cUID, cName: a.name } } : { err: 'WRONG_PHONE_OR_PASSWORD' });
  }
  if (p === '/commons/send_pin/') {
    if (!accounts().some((x) => x.phone === json.phone)) return send(res, 200, { err: 'NO_COMPETITOR' });
    state.pinRequests.push({ phone: json.phone, mode: json.mode, time: Date.now() });
    return send(res, 200, { result: 'sent' });
  }
  if (p === '/commons/logout/') {
    state.logouts++;
    return send(res, 200, { result: 'ok' });
  }
  if ((m = /^\/files\/([^/]+)\/hash\/([^/]+)$/.exec(p)) && req.method === 'POST') {
    const part = firstPart(req.headers['content-type'], body);
    if (!part) return send(res, 400, { err: 'NO_FILE' });
    const uid = crypto.createHash('sha1').update(part.data).digest('hex');
    files.set(`${m[1]}/${uid}`, part);
    return send(res, 200, { uid });
  }
  if ((m = /^\/files\/([^/]+)\/uid\/([^/]+)$/.exec(p))) {  // the uid, or the uid with the file's extension
    const file = files.get(`${m[1]}/${m[2]}`) || files.get(`${m[1]}/${m[2].replace(/\.[^.]*$/, '')}`);
    return file ? send(res, 200, file.data, file.type) : send(res, 404, { err: 'NOT_FOUND' });
  }
  if (p === '/events/registration') {  // {"params": {"ruid", and one of open, close, started, raceClosed: "1"}}
    const params = json.params || {};
    const action = ['open', 'close', 'started', 'raceClosed'].find((a) => params[a] === '1');
    if (!params.ruid || !action) return send(res, 400, { err: 'WRONG_PARAMS' });
    state.raceStates[params.ruid] = action;
    return send(res, 200, { result: 'ok' });
  }
  if (p === '/reports/race_progress') {
    return send(res, 200, race.raceProgress(url.searchParams.get('raceUid') || '', url.searchParams.get('classUid') || ''));
  }
  if (p === '/map/gps_pos') {
    return send(res, 200, race.users(url.searchParams.get('raceUID') || '', url.searchParams.get('classUID') || ''));
  }
  if ((m = /^\/gps\/(on|off|reset)\/$/.exec(p))) {
    for (const uid of json.uids || []) {
      (state.trackerCommands[uid] = state.trackerCommands[uid] || []).push({
        command: m[1], timestampStart: json.timestampStart, timestampEnd: json.timestampEnd, time: Date.now(),
      });
    }
    return send(res, 200, { result: 'ok' });
  }
  // For the run itself: positions to feed the trackers ({uid, lat, lon, time, bat, link, version} or a list), and what was received.
  if (p === '/stand-in/positions' && req.method === 'POST') {
    return send(res, 200, { stored: [].concat(json).filter(race.addPosition).length });
  }
  if (p === '/stand-in/state') {
    return send(res, 200, { ...state, files: files.size, uploads: race.log.map(({ device, rout, record }) => ({ device, rout, record })) });
  }
  return send(res, 404, { err: 'NOT_FOUND' });
}

const uids = (arg) => {
  try { return [].concat(typeof arg === 'string' ? JSON.parse(arg) : arg).map(String); } catch (e) { return []; }
};
const utc = (s) => Date.parse(/Z$/.test(s) ? s : `${s}Z`);
const info = (p) => ({ uid: p.uid, time: p.time, bat: p.bat === undefined ? -1 : +p.bat, link: p.link === undefined ? -1 : +p.link, version: p.version || '' });

function serve(port, host, onActivity) {
  const server = http.createServer((req, res) => {
    onActivity(0);
    handle(req, res).catch((e) => send(res, 500, { err: String(e.message) }));
  });
  const io = new Server(server);
  io.on('connection', (socket) => {
    onActivity(1);
    socket.on('disconnect', () => onActivity(-1));
    socket.onAny(() => onActivity(0));
    socket.on('subscribe', (arg) => uids(arg).forEach((u) => socket.join(`gps:${u}`)));
    socket.on('subscribe_for_trackers_info', (arg) => uids(arg).forEach((u) => {
      socket.join(`info:${u}`);
      const last = race.lastPosition(u);
      if (last) socket.emit('tracker_info', info(last));
    }));
    socket.on('track', (arg) => {  // {"uid", "timestampStart", "timestampEnd"} in UTC
      let r = {};
      try { r = typeof arg === 'string' ? JSON.parse(arg) : arg; } catch (e) { return; }
      const points = race.points(String(r.uid), utc(r.timestampStart), utc(r.timestampEnd));
      socket.emit('track', { uid: r.uid, points: points.map((x) => ({ lat: x.lat, lon: x.lon, timestamp: x.time })) });
    });
  });
  race.onPosition((p) => {
    io.to(`gps:${p.uid}`).emit('gps', { uid: p.uid, lat: p.lat, lon: p.lon, time: p.time });
    io.to(`info:${p.uid}`).emit('tracker_info', info(p));
  });
  return new Promise((resolve, reject) => server.once('error', reject).listen(port, host, () => resolve(server)));
}

module.exports = { serve };
