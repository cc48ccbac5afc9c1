// Stand-in for the race server's data: keeps each record the devices upload through the exchange, per device, and builds from them the other devices' downloads, the results, the map's competitors and the trackers' positions.
'use strict';

const log = [];               // every uploaded record: {index, device, rout, record, time}
const positions = new Map();  // tracker or competitor uid -> positions sorted by time
const listeners = [];

function upload(device, rout, record, time) {
  log.push({ index: log.length + 1, device, rout, record, time });
  if (rout === 'putGPS^MARSHONE') {  // user|time|lat|lon|alt|speed|accuracy
    const f = record.split('|');
    addPosition({ uid: f[0], time: +f[1], lat: +f[2], lon: +f[3], alt: +f[4], speed: +f[5] });
  }
}

function addPosition(p) {
  if (!p || !p.uid || !Number.isFinite(+p.lat) || !Number.isFinite(+p.lon)) return false;
  const point = { ...p, lat: +p.lat, lon: +p.lon, time: +p.time || Date.now() };
  const list = positions.get(p.uid) || [];
  list.push(point);
  list.sort((a, b) => a.time - b.time);
  positions.set(p.uid, list);
  listeners.forEach((l) => l(point));
  return true;
}

const onPosition = (listener) => listeners.push(listener);
const lastPosition = (uid) => (positions.get(uid) || []).slice(-1)[0];
const points = (uid, from, to) => (positions.get(uid) || []).filter((p) => p.time >= from && p.time <= to);

// Replays the records into races, classes, registrations, competitors and marks as they stand now.
function build() {
  const m = { races: new Map(), classes: new Map(), regs: new Map(), comps: new Map(), marks: [] };
  const key = (r, cl, c) => `${r}|${cl}|${c}`;
  const reg = (r, cl, c) => m.regs.get(key(r, cl, c)) || {};
  for (const { rout, record } of log) {
    const f = record.split('|');
    const [r, cl, c, v] = f;  // the set*, assignNumber, putMark and delMark records start rUID|clUID|cUID
    switch (rout.split('^')[0]) {
      case 'putRace': m.races.set(f[0], { rUID: f[0], date: f[1], name: f[2], city: f[3] }); break;
      case 'delRace': m.races.delete(f[0]); break;
      case 'putClass':
        m.classes.set(f[0] + '|' + f[1], {
          rUID: f[0], clUID: f[1], name: f[2], raceTime: +f[3] || 0, laps: +f[4] || 0, leaderFinish: +f[5] || 0,
          minLapTime: +f[6] || 0, firstLapCounts: +f[7] || 0,
          checkpoints: (f[8] || '').split('$').filter((x) => x.trim() !== '').map(Number),
          finishCloseTime: +f[10] || 0, description: f.slice(12).join('|'),
        });
        break;
      case 'delClass': m.classes.delete(f[0] + '|' + f[1]); break;
      case 'putCompetitor':
        m.comps.set(f[0], { cUID: f[0], name: f[2], phone: f[3], birthYear: f[5], city: f[6], team: f[9], info: f[10],
          photo: f[12], birthDate: f[13], citizenship: f[15] });
        break;
      case 'putRegistration':  // rUID|cUID|number|nfc|clUID|time|onStart|start|fin|info|dnf|dnfComment|rfid|tech|techComment|penalty|penaltyComment|fee|tracker|...
        m.regs.set(key(f[0], f[4], f[1]), { rUID: f[0], cUID: f[1], number: f[2], clUID: f[4], onStart: +f[6] || 0,
          start: +f[7] || 0, fin: +f[8] || 0, info: f[9], dnf: +f[10] || 0, dnfComment: f[11], penalty: +f[15] || 0,
          penaltyComment: f[16], tracker: f[18] || '' });
        break;
      case 'putRegNew':  // rUID|cUID|number|nfc|clUID|info|rfid|fee|tracker|confirmed|orgComment|clSensor
        m.regs.set(key(f[0], f[4], f[1]), { onStart: 0, start: 0, fin: 0, dnf: 0, dnfComment: '', penalty: 0, penaltyComment: '',
          ...reg(f[0], f[4], f[1]), rUID: f[0], cUID: f[1], number: f[2], clUID: f[4], info: f[5], tracker: f[8] || '' });
        break;
      case 'delRegistration': m.regs.delete(key(f[0], f[2], f[1])); break;
      case 'changeClass': {  // rUID|cUID|oldClUID|newClUID
        const old = m.regs.get(key(f[0], f[2], f[1]));
        if (old) { m.regs.delete(key(f[0], f[2], f[1])); m.regs.set(key(f[0], f[3], f[1]), { ...old, clUID: f[3] }); }
        m.marks.filter((k) => k.rUID === f[0] && k.cUID === f[1] && k.clUID === f[2]).forEach((k) => { k.clUID = f[3]; });
        break;
      }
      case 'setOnStart': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).onStart = +v || 0; break;
      case 'setStart': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).start = +v || 0; break;
      case 'setFinish': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).fin = +v || 0; break;
      case 'setDNF': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).dnf = +v || 0; break;
      case 'setDNFComment': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).dnfComment = f.slice(3).join('|'); break;
      case 'setPenalty': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).penalty = +v || 0; break;
      case 'setPComment': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).penaltyComment = f.slice(3).join('|'); break;
      case 'assignNumber': if (m.regs.has(key(r, cl, c))) reg(r, cl, c).number = v; break;
      case 'putMark':  // rUID|clUID|cUID|time|marshal|manual entry reason$time
        m.marks.push({ rUID: r, clUID: cl, cUID: c, time: +v, marshal: +f[4] || 0, manual: f[5] || '' });
        break;
      case 'delMark':
        m.marks = m.marks.filter((k) => !(k.rUID === r && k.clUID === cl && k.cUID === c && k.time === +v && k.marshal === +f[4]));
        break;
      case 'delAllMarks': m.marks = m.marks.filter((k) => k.rUID !== f[0]); break;
      default: break;
    }
  }
  return m;
}

const q = (s) => `'${String(s === undefined ? '' : s).replace(/'/g, "''")}'`;

// A record as the other devices apply it: ExchangeService runs each downloaded line with execSQL.
function toSql(entry, m) {
  if (entry.rout === 'newUpload^EXCHANGE') return entry.record;
  if (entry.rout === 'putMark^MARSHONE') {  // a marshal's post sends its marks only as this record
    const [r, cl, c, time, marshal] = entry.record.split('|');
    const number = (m.regs.get(`${r}|${cl}|${c}`) || {}).number;
    return `INSERT OR IGNORE INTO Marks VALUES (${q(r)},${q(c)},${q(cl)},${+marshal || 0},${+time || 0},${q(number)});`;
  }
  return null;
}

// What the others uploaded after index `from`, at most `limit` records scanned past the device's own.
// An index past the log is one from before this stand-in started: the device then gets it all again.
function download(device, index, limit = 1000) {
  const from = index > log.length ? 0 : index;
  const m = build();
  const rows = [];
  let last = from;
  for (const entry of log.slice(Math.max(0, from))) {
    if (rows.length >= limit) break;
    last = entry.index;
    if (entry.device === device) continue;
    const sql = toSql(entry, m);
    if (sql) rows.push(sql);
  }
  return { rows, last, max: log.length };
}

// One competitor's laps: a marshal-0 mark closes a lap; a lap missing one of the class's checkpoints is not done.
function compResult(m, cls, reg) {
  const marks = m.marks.filter((k) => k.rUID === reg.rUID && k.clUID === reg.clUID && k.cUID === reg.cUID)
    .sort((a, b) => a.time - b.time);
  const start = reg.start;
  const laps = [];
  let lapStart = start || null;
  let current = [];
  for (const k of marks) {
    if (start && k.time < start) continue;
    if (lapStart === null) { if (k.marshal === 0) lapStart = k.time; continue; }  // no start: the first pass opens lap 1
    current.push(k);
    if (k.marshal !== 0) continue;
    const done = cls.checkpoints.every((cp) => cp === 0 || current.some((x) => x.marshal === cp));
    laps.push({ start: lapStart, end: k.time, time: k.time - lapStart, done, marks: current });
    lapStart = k.time;
    current = [];
    if (cls.laps > 0 && laps.length >= cls.laps) break;
  }
  const lastEnd = laps.length ? laps[laps.length - 1].end : 0;
  const fin = reg.fin || (cls.laps > 0 && laps.length >= cls.laps ? lastEnd : 0);
  const end = fin || lastEnd;
  const raceTime = start && end ? end - start + reg.penalty * 1000 : 0;
  let best = null;
  laps.forEach((l, i) => { if (l.done && (!best || l.time < best.time)) best = { n: i + 1, time: l.time }; });
  return { reg, comp: m.comps.get(reg.cUID) || {}, start, fin, laps, lapsDone: laps.filter((l) => l.done).length, raceTime, best };
}

function classResults(m, cls) {
  const rank = (r) => (r.reg.dnf ? 2 : 0) + (r.start ? 0 : 1);
  return [...m.regs.values()].filter((g) => g.rUID === cls.rUID && g.clUID === cls.clUID)
    .map((g) => compResult(m, cls, g))
    .sort((a, b) => rank(a) - rank(b) || b.lapsDone - a.lapsDone || a.raceTime - b.raceTime);
}

const classesOf = (m, rUID) => [...m.classes.values()].filter((c) => c.rUID === rUID);

// getResults^MARSHONE lines as RaceResultsFragment reads them: RACE, then per class a CLASS line and its COMP lines.
function resultLines(rUID) {
  const m = build();
  const race = m.races.get(rUID) || { name: '', date: '' };
  const lines = [['RACE', race.name, Date.parse(race.date) || 0].join('|')];
  for (const cls of classesOf(m, rUID)) {
    const res = classResults(m, cls);
    const best = res.filter((r) => r.best).sort((a, b) => a.best.time - b.best.time)[0];
    lines.push(['CLASS', cls.name, best ? best.reg.cUID : '', cls.clUID, cls.raceTime, cls.minLapTime, cls.laps,
      cls.firstLapCounts, cls.leaderFinish, cls.finishCloseTime, cls.checkpoints.join('$'), cls.description, res.length].join('|'));
    res.forEach((r, place) => {
      const g = r.reg;
      lines.push(['COMP', g.cUID, g.number, r.comp.name || '', r.comp.city || '', r.comp.team || '', g.info || '',
        r.start, r.fin, r.lapsDone, r.raceTime, g.dnf, g.dnfComment || '', r.best ? `${r.best.n}$${r.best.time}` : '',
        g.penalty, g.penaltyComment || '',
        r.laps.map((l) => l.time + (l.done ? '' : '(-)')).join('$'),
        r.laps.map((l) => l.marks.map((k) => `${k.marshal}$${k.time}$${k.time - l.start}`).join('@')).join('#'),
        place + 1].join('|'));
    });
  }
  return lines;
}

// /reports/race_progress as NetworkRepositoryImpl reads it: classes, their competitors in place order, laps and marks.
function raceProgress(rUID, clUID) {
  const m = build();
  return {
    classes: classesOf(m, rUID).filter((c) => !clUID || c.clUID === clUID).map((cls) => {
      const res = classResults(m, cls);
      const leader = res[0];
      const fromStart = (r, t) => (r && r.start ? t - r.start : 0);
      return {
        clUID: cls.clUID,
        competitors: res.map((r) => ({
          cUID: r.reg.cUID, startTime: r.start, finTime: r.fin, raceTime: r.raceTime, penalty: r.reg.penalty,
          lapsRes: r.lapsDone, DNF: r.reg.dnf, DNFreason: r.reg.dnfComment || '', penaltyComment: r.reg.penaltyComment || '',
          laps: r.laps.map((l, i) => {
            const lead = leader.laps[i];
            return {
              time: l.time, timeFromStart: fromStart(r, l.end),
              deltaLeader: lead ? fromStart(r, l.end) - fromStart(leader, lead.end) : 0,
              penaltyTime: 0, DSQ: l.done ? 0 : 1, penalty: [],
              marks: l.marks.map((k, j) => {
                const other = lead && lead.marks.find((x) => x.marshal === k.marshal);
                return {
                  marshal: k.marshal, time: k.time, delta: k.time - (j ? l.marks[j - 1].time : l.start),
                  deltaLap: k.time - l.start, deltaStart: fromStart(r, k.time),
                  deltaLeader: other ? fromStart(r, k.time) - fromStart(leader, other.time) : 0,
                  obligatory: cls.checkpoints.includes(k.marshal) ? 1 : 0, joker: 0, manualEdit: k.manual,
                };
              }),
            };
          }),
        })),
      };
    }),
  };
}

// map/gps_pos: the class's competitors as the map's User, each at its tracker's (or its own) last position.
function users(rUID, clUID) {
  const m = build();
  return [...m.regs.values()].filter((g) => g.rUID === rUID && (!clUID || g.clUID === clUID)).map((g) => {
    const c = m.comps.get(g.cUID) || {};
    const track = positions.get(g.tracker || g.cUID) || [];
    const p = track[track.length - 1];
    const marks = m.marks.filter((k) => k.rUID === g.rUID && k.clUID === g.clUID && k.cUID === g.cUID).sort((a, b) => a.time - b.time);
    const last = marks[marks.length - 1];
    return {
      name: c.name || '', number: g.number || '', GPS: { lat: p ? p.lat : 0, lon: p ? p.lon : 0, time: p ? p.time : 0 },
      city: c.city || '', onStart: g.onStart, startTime: g.start, team: c.team || '', cUID: g.cUID, color: 0,
      GPSTracker: g.tracker, startGPStime: g.start || (track[0] ? track[0].time : 0), finGPStime: g.fin || (p ? p.time : 0),
      lastMark: last ? last.marshal : 0, lastMarkTime: last ? last.time : 0, regInfo: g.info || '',
      birthDate: c.birthDate || '', citizenship: c.citizenship || '', phone: c.phone || '', photoUid: c.photo || '',
      finTime: g.fin, penalty: g.penalty, DNF: g.dnf, DNFComment: g.dnfComment || '',
      lap: marks.filter((k) => k.marshal === 0).length, lapsTimes: '', time: p ? p.time : 0,
    };
  });
}

module.exports = { log, upload, download, addPosition, onPosition, lastPosition, points, resultLines, raceProgress, users };
