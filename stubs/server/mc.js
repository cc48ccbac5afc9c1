// Stand-in for the race server's Mc wire protocol (the client is ru/zalrotix/mc/Mc.java): CP866 packets of type, 2-byte length and text on TCP; runs the routines ExchangeService and RaceResultsFragment call.
'use strict';

const net = require('net');
const race = require('./race');

const decoder = new TextDecoder('ibm866');
const codes = new Map([...Array(256).keys()].map((b) => [decoder.decode(Uint8Array.of(b)), b]));
const decode = (bytes) => decoder.decode(bytes);
const encode = (text) => Buffer.from([...text].map((ch) => (codes.has(ch) ? codes.get(ch) : 63)));

// A packet to the client: 1 ends the answer, 2 the return value, 3 one line of the answer array, 127 an error.
function packet(type, text, parNum) {
  const body = parNum === undefined ? encode(text) : Buffer.concat([Buffer.of(parNum), encode(text)]);
  const head = Buffer.of(type, 0, 0);
  head.writeUInt16BE(Math.min(body.length, 0xffff), 1);
  return Buffer.concat([head, body.subarray(0, 0xffff)]);
}

const interval = () => +process.env.EXCHANGE_INTERVAL || 5;

// Dotted versions compared number by number: true when `version` is below `min`.
function older(version, min) {
  const a = String(version || '').split('.').map((x) => parseInt(x, 10) || 0);
  const b = String(min || '').split('.').map((x) => parseInt(x, 10) || 0);
  for (let i = 0; i < Math.max(a.length, b.length); i++) if ((a[i] || 0) !== (b[i] || 0)) return (a[i] || 0) < (b[i] || 0);
  return false;
}

// Parameters by number as the client passes them: p[n] a value, arrays[n] a list.
const routines = {
  // 1|max index|the minimum version (MIN_VERSION, else 1.0), given only when the app's (parameter 3) is older
  'getMinVersion^EXCHANGE': (p) => {
    const min = process.env.MIN_VERSION || '1.0';
    return { ret: `1|${race.log.length}|${min && older(p[3], min) ? min : ''}` };
  },
  // parameter 4 is device|last index; answers 1|new last index|rows|interval|server time in ms|max index
  'newDownload^EXCHANGE': (p) => {
    const [device, from] = String(p[4] || '').split('|');
    const d = race.download(device, parseInt(from, 10) || 0);
    return { ret: `1|${d.last}|${d.rows.length}|${interval()}|${Date.now()}|${d.max}`, lines: d.rows };
  },
  'getResults^MARSHONE': (p) => ({ ret: '1', lines: race.resultLines(p[3] || '') }),
};

// Every other routine the exchange sends is an upload: parameter 1 holds eUID|record lines, 3 the
// device's time, 4 its id; the answer lists the eUIDs kept, which the device then deletes.
function run(rout, p, arrays) {
  if (routines[rout]) return routines[rout](p);
  if (rout !== 'newUpload^EXCHANGE' && !/\^(MARSHONE|COMP)$/.test(rout)) throw new Error(`unknown routine ${rout}`);
  const kept = [];
  for (const line of arrays[1] || []) {
    const bar = line.indexOf('|');
    if (bar < 0) continue;
    race.upload(p[4] || '', rout, line.slice(bar + 1), +p[3] || Date.now());
    kept.push(line.slice(0, bar));
  }
  return { ret: '1', lines: kept };
}

function serve(port, host, onActivity) {
  const server = net.createServer((socket) => {
    onActivity(1);
    let buffer = Buffer.alloc(0);
    let params = {};
    let arrays = {};
    socket.on('data', (chunk) => {
      onActivity(0);
      buffer = Buffer.concat([buffer, chunk]);
      while (buffer.length >= 3 && buffer.length >= 3 + buffer.readUInt16BE(1)) {
        const type = buffer[0];
        const body = buffer.subarray(3, 3 + buffer.readUInt16BE(1));
        buffer = buffer.subarray(3 + body.length);
        if (type === 1) {  // NAME, char 30, value; ROUT runs the routine
          const text = decode(body);
          const sep = text.indexOf('\x1e');
          if (text.slice(0, sep) !== 'ROUT') continue;
          answer(text.slice(sep + 1));
          params = {};
          arrays = {};
        } else if (type === 2) {
          params[body[0]] = decode(body.subarray(1));
        } else if (type === 3) {
          (arrays[body[0]] = arrays[body[0]] || []).push(decode(body.subarray(1)));
        }
      }
    });
    function answer(rout) {
      try {
        const out = run(rout, params, arrays);
        socket.write(Buffer.concat([packet(2, out.ret, 1), ...(out.lines || []).map((l) => packet(3, l, 1)), packet(1, '')]));
      } catch (e) {
        socket.write(packet(127, e.message));
      }
    }
    socket.on('error', () => {});
    socket.on('close', () => onActivity(-1));
  });
  return new Promise((resolve, reject) => server.once('error', reject).listen(port, host, () => resolve(server)));
}

module.exports = { serve };
