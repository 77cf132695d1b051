/*
 * Stand-in for the meeting backend, for tests and local runs. It is not the real service: it keeps
 * every meeting in memory and answers the calls the app makes, in the app's envelope
 * {errcode, errmsg, data}.
 *
 * A token is the user's id: the 13-character "8160..." id that the Flutter side passes as userId is
 * also the `token` header of every call (and the first argument of the socket's UPDATE_USER), and
 * that is who the caller is. A call without such a token gets errcode 1000.
 *
 * Start: node stubs/server/server.js   Env PORT (default 18080; 0 picks a free port). It listens on
 * 127.0.0.1 only and prints one line "listening <port>" when ready.
 *
 * Served: HTTP /api/... (see the routes below), socket.io at path /xhy (allowEIO3, so the Java
 * socket.io-client 1.x connects), the chat websocket at ws://<host>/chat?meetingId=<id>&token=<id>,
 * and the language pack (/locale/mobile.json, /locale/mobile.zip holding en.json).
 * A socket belongs to a user through UPDATE_USER(token, meetingId), or else through its deviceId
 * query matching the deviceId header of the HTTP call that created or joined a meeting; it is then
 * in that meeting's room.
 * Server events go to everyone in the meeting's room, the sender included (LEAVE_MEETING excepted),
 * as {key: meetingId, version: n (one more per event of that meeting), data: base64 of the JSON}.
 *
 * Stand-in endpoints for what other parties do on the real server where no client call does it:
 *   POST /stub/push {meetingId?, uid?, event, data}
 *     Pushes `event` with `data` to the meeting (only to the sockets of user `uid` when given;
 *     meetingId may then be left out and that user's open meeting is used). Some events also change
 *     the meeting: CLOSE_COUNT_DOWN {countdown: seconds} starts the closing countdown (the meeting
 *     closes at 0, -1 stops it); MEETING_WHITE_BOARD_TAB_CHANGE {type: create|change|delete,
 *     board: {id, uid, title}} edits the board list; MEETING_SETTING_UP_CHANGE {setting:
 *     {studentCanShare}} the setting. Examples: {meetingId, event: "CLOSE_COUNT_DOWN", data:
 *     {countdown: 60}}; {uid: "8160000000042", event: "MOBILE_LOGOUT_OTHER_CLIENT", data: {}}.
 *     Answers {errcode: 0, data: {version}}.
 *   POST /stub/restrict {uid, restrict: {title, content, cancel, upgrade} or null}
 *     The plan limit that this user's later meeting/create answers carry (null removes it).
 * Optional create fields the app does not send: `pass` (meeting password), `scene` ("education").
 * Products for account/precreate: vip_month, vip_year.
 */
'use strict';
const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const { Server } = require('socket.io');
const { WebSocketServer, WebSocket } = require('ws');

const PORT = process.env.PORT === undefined ? 18080 : Number(process.env.PORT);
const SHARE_UID = 20131101; // the app's fixed uid for a share
const PRODUCTS = { vip_month: { name: 'VIP month', amount: '30.00' }, vip_year: { name: 'VIP year', amount: '298.00' } };
const LOCALE_LIST = [{ rid: 'mobile_locale', name: 'mobile', version: '1', path: 'locale', releaseNotes: 'stand-in language pack', downloadUrl: 'mobile.zip' }];
const EN = {
  msg_join_mobile: ' joined the meeting', msg_leave_mobile: ' left the meeting', msg_loading_mobile: 'Loading...',
  ing_connect_mobile: 'Connecting...', ing_creat_mobile: 'Creating the meeting...', ing_join_mobile: 'Joining the meeting...',
  option_end_meeting_mobile: 'The meeting has ended', msg_sharing_mobile: ' is sharing', participants_mobile: 'Participants',
  control_share_end_mobile: 'Sharing has stopped', control_share_screen_mobile: 'Screen sharing starts',
  control_mute_all_mobile: 'Everyone is muted', control_unmute_all_mobile: 'Everyone may unmute',
  info_host_now_mobile: 'is the host now', participants_remove_mobile: 'You were removed from the meeting',
  confirm_invited_unmute_mobile: 'The host asks you to unmute', msg_unmute_all_mobile: 'The host asks you to start your video',
  control_lock_mobile: 'Lock meeting', control_unlock_mobile: 'Unlock meeting', msg_locked_mobile: 'The meeting is locked',
  msg_unlocked_mobile: 'The meeting is unlocked', info_net_error_mobile: 'Network error'
};

const meetings = new Map(); // meetingId -> meeting
const devices = new Map(); // deviceId -> user id, from the headers of HTTP calls
const deviceMeetings = new Map(); // deviceId -> id of the meeting that device created or joined last
const restricts = new Map(); // user id -> restrict
let boardSeq = 0;

const ok = (data) => ({ errcode: 0, errmsg: 'ok', data: data === undefined ? {} : data });
const fail = (errcode, errmsg) => ({ errcode, errmsg, data: null });
const validUid = (s) => typeof s === 'string' && /^8160\d{9}$/.test(s);
const room = (id) => 'm:' + id;
const b64 = (o) => Buffer.from(JSON.stringify(o)).toString('base64');

// Same normalising as the app's start_join_meeting: "8160-123-456-789" or "123 456 789".
function normChannel(s) {
  const d = String(s || '').replace(/^8160/, '').replace(/[-\s]/g, '');
  return /^\d{9}$/.test(d) ? '8160-' + d.slice(0, 3) + '-' + d.slice(3, 6) + '-' + d.slice(6, 9) : null;
}
function byChannel(channelId) { // the newest meeting on a channel
  let found = null;
  for (const m of meetings.values()) if (m.channelId === channelId) found = m;
  return found;
}
function newChannel() {
  for (;;) {
    const d = String(crypto.randomInt(100000000, 1000000000));
    const c = byChannel('8160-' + d.slice(0, 3) + '-' + d.slice(3, 6) + '-' + d.slice(6));
    if (!d.includes('8160') && !(c && c.open)) return '8160-' + d.slice(0, 3) + '-' + d.slice(3, 6) + '-' + d.slice(6);
  }
}
const openMeetingsOf = (uid) => [...meetings.values()].filter((m) => m.open && m.members.includes(uid));
const inOther = (uid, id) => openMeetingsOf(uid).some((m) => m.id !== id);

function pushEvent(m, event, data, onlyUid) {
  m.version += 1;
  const env = { key: m.id, version: m.version, data: b64(data) };
  if (onlyUid) {
    for (const s of io.of('/').sockets.values()) if (s.data.uid === onlyUid) s.emit(event, env);
  } else {
    io.to(room(m.id)).emit(event, env);
  }
  return m.version;
}

function enter(m, uid, b) {
  const old = m.users[uid] || {};
  const isOwner = uid === m.owner;
  m.users[uid] = {
    name: b.name !== undefined ? b.name : (old.name !== undefined ? old.name : null),
    avatar: old.avatar !== undefined ? old.avatar : null,
    voice: !!b.voice && (isOwner || !m.muteAll),
    video: !!b.video,
    adminVoice: isOwner || !m.muteAll,
    adminVideo: b.adminVideo === undefined ? true : !!b.adminVideo
  };
  if (!m.members.includes(uid)) m.members.push(uid);
}

function countdownTs(m) {
  return m.countdownEnd ? Math.max(0, Math.ceil((m.countdownEnd - Date.now()) / 1000)) : -1;
}

function meetingData(m, uid, host) {
  const d = {
    meetingId: m.id, channelId: m.channelId, title: m.title, owner: m.owner, scene: m.scene,
    agoraToken: 'rtc.' + m.channelId + '.' + uid, releaseChannel: !m.open, locked: m.locked, muteAll: m.muteAll,
    members: [...m.members], users: Object.keys(m.users), userInfo: JSON.parse(JSON.stringify(m.users)),
    isSharing: !!m.sharing, sharedBy: m.sharing ? m.sharing.uid : false,
    setting: { ...m.setting }, countdownTs: countdownTs(m), socketVersion: m.version,
    boardList: m.boards.map((x) => ({ ...x })), currBoardTab: { ...(m.boards.find((x) => x.id === m.currBoard) || m.boards[0]) },
    chatSubUrl: 'ws://' + host + '/chat?meetingId=' + m.id, chatUrl: 'http://' + host + '/chat?meetingId=' + m.id
  };
  if (m.sharing) d.sharingData = { ...m.sharing };
  return d;
}

function stopShare(m) {
  const s = m.sharing;
  if (!s) return;
  m.sharing = null;
  if (s.type === 'screen') pushEvent(m, 'SHARE_SCREEN_CAPTURE', { uid: s.uid, isShare: false, shareId: s.shareId });
  else pushEvent(m, 'SHARE_WHITE_BOARD', { uid: s.uid, isShare: false });
}

function closeMeeting(m, push) {
  if (!m.open) return;
  m.open = false;
  m.members = [];
  clearTimeout(m.countdownTimer);
  if (push) pushEvent(m, 'MEETING_CLOSED', {});
  io.in(room(m.id)).socketsLeave(room(m.id));
}

// Leave without ending; a meeting nobody is in any more is closed.
function leaveMember(m, uid) {
  if (m.sharing && m.sharing.uid === uid) stopShare(m);
  m.members = m.members.filter((x) => x !== uid);
  if (m.members.length === 0) closeMeeting(m, false);
}

function setCountdown(m, seconds) {
  clearTimeout(m.countdownTimer);
  m.countdownEnd = 0;
  if (!(seconds >= 0)) return;
  m.countdownEnd = Date.now() + seconds * 1000;
  m.countdownTimer = setTimeout(() => closeMeeting(m, true), seconds * 1000);
}

function attach(socket, uid, meetingId) {
  socket.data.uid = uid;
  const m = meetingId ? meetings.get(meetingId) : openMeetingsOf(uid).pop();
  if (!m || !m.open || !m.members.includes(uid)) return null;
  if (socket.data.meetingId && socket.data.meetingId !== m.id) socket.leave(room(socket.data.meetingId));
  socket.join(room(m.id));
  socket.data.meetingId = m.id;
  return m;
}

function linkDevice(deviceId, uid, m) {
  if (!deviceId) return;
  deviceMeetings.set(deviceId, m.id);
  for (const s of io.of('/').sockets.values()) if (s.data.deviceId === deviceId) attach(s, uid, m.id);
}

// ---------------------------------------------------------------- HTTP
const routes = {
  'GET /api/meeting/getByChannelId': (c) => {
    const m = byChannel(normChannel(c.q.channelId));
    if (!m) return fail(1003, 'meeting not found');
    return ok({ releaseChannel: !m.open, meetingId: m.id, channelId: m.channelId, title: m.title, locked: m.locked });
  },
  'POST /api/meeting/create': (c) => {
    const b = c.b;
    let m = null;
    let channelId = null;
    if (b.userChannelId) {
      channelId = normChannel(b.userChannelId);
      if (!channelId) return fail(1007, 'bad channel id');
      const cur = byChannel(channelId);
      if (cur && cur.open) {
        if (cur.creator !== c.uid) return fail(1006, 'channel in use');
        m = cur;
      }
    }
    if (inOther(c.uid, m && m.id)) return fail(3008, 'meeting in progress elsewhere');
    if (!m) {
      const id = crypto.randomBytes(12).toString('hex');
      const board = { id: 'board-' + (++boardSeq), uid: c.uid, title: 'Whiteboard 1' };
      m = {
        id, channelId: channelId || newChannel(), title: b.title || ((b.name || '') + ' meeting'), owner: c.uid, creator: c.uid,
        password: b.pass ? String(b.pass) : null, scene: b.scene === 'education' ? 'education' : 'meeting',
        locked: false, muteAll: false, open: true, members: [], users: {}, sharing: null, boards: [board],
        currBoard: board.id, setting: { studentCanShare: true }, countdownEnd: 0, countdownTimer: null, version: 0
      };
      meetings.set(id, m);
    }
    enter(m, c.uid, b);
    linkDevice(c.deviceId, c.uid, m);
    const d = meetingData(m, c.uid, c.host);
    d.isSharing = String(d.isSharing);
    if (restricts.get(c.uid)) d.restrict = restricts.get(c.uid);
    return ok(d);
  },
  'POST /api/meeting/join': (c) => {
    const b = c.b;
    const m = byChannel(normChannel(b.channelId));
    if (!m) return fail(1003, 'meeting not found');
    if (!m.open) return fail(1004, 'the meeting has ended');
    if (!m.members.includes(c.uid) && c.uid !== m.owner) {
      if (m.password && String(b.pass) !== m.password) return fail(1001, 'wrong password');
      if (m.locked) return fail(1002, 'the meeting is locked');
    }
    if (inOther(c.uid, m.id)) return fail(3008, 'meeting in progress elsewhere');
    enter(m, c.uid, b);
    linkDevice(c.deviceId, c.uid, m);
    return ok(meetingData(m, c.uid, c.host));
  },
  'GET /api/meeting/info': (c) => {
    const m = meetings.get(c.q.meetingId);
    return m ? ok(meetingData(m, c.uid, c.host)) : fail(1003, 'meeting not found');
  },
  'GET /api/meeting/leave': (c) => {
    const m = meetings.get(c.q.meetingId);
    if (!m) return fail(1003, 'meeting not found');
    if (m.open && c.uid === m.owner) closeMeeting(m, true);
    else if (m.open) leaveMember(m, c.uid);
    return ok();
  },
  'GET /api/meeting/leave/only': (c) => {
    const m = meetings.get(c.q.meetingId);
    if (!m) return fail(1003, 'meeting not found');
    if (m.open) leaveMember(m, c.uid);
    return ok();
  },
  'GET /api/meeting/leave/all': (c) => {
    for (const m of openMeetingsOf(c.uid)) {
      if (c.uid === m.owner) {
        closeMeeting(m, true);
        continue;
      }
      if (m.sharing && m.sharing.uid === c.uid) stopShare(m);
      pushEvent(m, 'LEAVE_MEETING', { uid: c.uid });
      for (const s of io.of('/').sockets.values()) if (s.data.uid === c.uid && s.data.meetingId === m.id) s.leave(room(m.id));
      leaveMember(m, c.uid);
    }
    return ok();
  },
  'POST /api/meeting/locked': (c) => lock(c, true),
  'POST /api/meeting/unlocked': (c) => lock(c, false),
  'POST /api/meeting/share/screen': (c) => share(c, 'screen'),
  'POST /api/meeting/share/whiteboard': (c) => share(c, 'whiteboard'),
  'POST /api/meeting/stop/share': (c) => {
    const m = meetings.get(c.b.id);
    if (!m) return fail(1003, 'meeting not found');
    if (m.sharing && c.uid !== m.sharing.uid && c.uid !== m.owner) return fail(1005, 'only the sharer or the host can stop it');
    stopShare(m);
    return ok();
  },
  'GET /api/agora/token': (c) => {
    const m = byChannel(normChannel(c.q.channelId));
    if (!m || !m.open) return fail(1003, 'meeting not found');
    return ok('rtc.' + m.channelId + '.' + c.q.userId);
  },
  'GET /api/public/meeting/share/link': (c) => {
    const m = meetings.get(c.q.id);
    if (!m) return fail(1003, 'meeting not found');
    return ok({ url: 'http://' + c.host + '/join_meeting?channelId=' + m.channelId, channelId: m.channelId, title: m.title });
  },
  'POST /api/meeting/change/admin': (c) => {
    const m = meetings.get(c.b.meetingId);
    if (!m || !m.open) return fail(1003, 'meeting not found');
    if (c.uid !== m.owner) return fail(1005, 'only the host can do that');
    if (!m.members.includes(c.b.uid)) return fail(1008, 'user not in the meeting');
    changeAdmin(m, c.b.uid);
    return ok();
  },
  'GET /api/meeting/oss/sign': (c) => ok({
    SecurityToken: 'stub-sts-' + crypto.randomBytes(8).toString('hex'), AccessKeyId: 'STUBKEYID', AccessKeySecret: 'stub-secret',
    Expiration: new Date(Date.now() + 3600e3).toISOString(), secure: true, region: 'oss-cn-test', cname: false,
    basePath: 'user/' + (c.q.uid || c.uid) + '/' + (c.q.type || 'identification') + '/', key: c.q.key || 'user', bucket: 'stub-bucket'
  }),
  'GET /api/public/app/init': (c) => ({
    errcode: '0', errmsg: 'ok', data: { localsVerify: 'http://' + c.host + '/locale/mobile.json?ts=' + startedAt }
  }),
  'POST /api/account/precreate': (c) => {
    const b = c.b;
    const p = PRODUCTS[b.productId];
    if (!p) return { errcode: -1, errmsg: 'unknown product', data: 'unknown product' };
    const order = 'stub' + Date.now() + crypto.randomBytes(3).toString('hex');
    if (b.type === 'aliAppPay') {
      return ok({ appOrderInfo: 'app_id=stub&method=alipay.trade.app.pay&out_trade_no=' + order + '&subject=' + encodeURIComponent(p.name) + '&total_amount=' + p.amount + '&sign=stub' });
    }
    if (b.type === 'wxAppPay') {
      return ok(JSON.stringify({
        appid: String(b.wxAppId || ''), partnerid: 'stubpartner', prepayid: 'wx' + order, timestamp: String(Math.floor(Date.now() / 1000)),
        noncestr: crypto.randomBytes(8).toString('hex'), sign: crypto.randomBytes(16).toString('hex').toUpperCase()
      }));
    }
    return { errcode: -1, errmsg: 'unknown pay type', data: 'unknown pay type' };
  },
  'POST /stub/push': (c) => {
    const b = c.b;
    const m = b.meetingId ? meetings.get(b.meetingId) : openMeetingsOf(b.uid).pop();
    if (!m || !m.open) return fail(1003, 'meeting not found');
    const data = b.data || {};
    if (b.event === 'CLOSE_COUNT_DOWN') setCountdown(m, Number(data.countdown));
    if (b.event === 'MEETING_SETTING_UP_CHANGE' && data.setting) Object.assign(m.setting, data.setting);
    if (b.event === 'MEETING_WHITE_BOARD_TAB_CHANGE' && data.board) {
      if (data.type === 'create') m.boards.push({ ...data.board });
      if (data.type === 'delete') m.boards = m.boards.filter((x) => x.id !== data.board.id);
      if (data.type === 'create' || data.type === 'change') m.currBoard = data.board.id;
    }
    return ok({ version: pushEvent(m, b.event, data, b.uid) });
  },
  'POST /stub/restrict': (c) => {
    if (c.b.restrict) restricts.set(c.b.uid, c.b.restrict);
    else restricts.delete(c.b.uid);
    return ok();
  }
};
const PUBLIC = ['GET /api/public/app/init', 'GET /api/public/meeting/share/link', 'POST /stub/push', 'POST /stub/restrict'];

function lock(c, locked) {
  const m = meetings.get(c.b.id);
  if (!m) return fail(1003, 'meeting not found');
  if (m.open && c.uid !== m.owner) return fail(1005, 'only the host can do that');
  if (m.open) m.locked = locked;
  return ok({ releaseChannel: !m.open, locked: m.locked });
}

function share(c, type) {
  const m = meetings.get(c.b.id);
  if (!m) return fail(1003, 'meeting not found');
  if (!m.open) return fail(1004, 'the meeting has ended');
  if (!m.members.includes(c.uid)) return fail(1008, 'user not in the meeting');
  if (c.b.isShare === false) {
    if (m.sharing && m.sharing.uid === c.uid) stopShare(m);
    return ok({ sharingData: m.sharing ? { ...m.sharing } : {} });
  }
  if (m.sharing && m.sharing.uid !== c.uid) return fail(3015, 'someone is sharing');
  if (!m.setting.studentCanShare && c.uid !== m.owner) return fail(1009, 'sharing is not allowed');
  const already = !!m.sharing;
  if (!already || m.sharing.type !== type) {
    m.sharing = { uid: c.uid, type, shareId: SHARE_UID };
    if (type === 'screen') pushEvent(m, 'SHARE_SCREEN_CAPTURE', { uid: c.uid, isShare: true, shareId: SHARE_UID, alreadyShared: already });
    else pushEvent(m, 'SHARE_WHITE_BOARD', { uid: c.uid, isShare: true });
  }
  return ok({ sharingData: { ...m.sharing } });
}

function changeAdmin(m, target) {
  m.owner = target;
  m.users[target].adminVoice = true;
  m.users[target].adminVideo = true;
  pushEvent(m, 'CHANGE_ADMIN', { uid: target, name: m.users[target].name });
}

function parseBody(text) {
  if (!text) return {};
  try {
    const j = JSON.parse(text);
    if (j && typeof j === 'object') return j;
  } catch (e) { /* form body */ }
  return Object.fromEntries(new URLSearchParams(text));
}

// A zip archive (deflate, sizes in the local headers) built in memory.
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const x of buf) c = CRC_TABLE[(c ^ x) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function makeZip(files) {
  const parts = [];
  const central = [];
  let offset = 0;
  for (const [name, text] of Object.entries(files)) {
    const raw = Buffer.from(text);
    const data = zlib.deflateRawSync(raw);
    const fname = Buffer.from(name);
    const head = Buffer.alloc(30);
    head.writeUInt32LE(0x04034b50, 0); head.writeUInt16LE(20, 4); head.writeUInt16LE(0, 6); head.writeUInt16LE(8, 8);
    head.writeUInt16LE(0, 10); head.writeUInt16LE(33, 12); head.writeUInt32LE(crc32(raw), 14);
    head.writeUInt32LE(data.length, 18); head.writeUInt32LE(raw.length, 22); head.writeUInt16LE(fname.length, 26); head.writeUInt16LE(0, 28);
    const cen = Buffer.alloc(46);
    cen.writeUInt32LE(0x02014b50, 0); cen.writeUInt16LE(20, 4); head.copy(cen, 6, 4, 30); cen.writeUInt32LE(offset, 42);
    parts.push(head, fname, data);
    central.push(cen, fname);
    offset += head.length + fname.length + data.length;
  }
  const cd = Buffer.concat(central);
  const end = Buffer.alloc(22);
  const count = Object.keys(files).length;
  end.writeUInt32LE(0x06054b50, 0); end.writeUInt16LE(count, 8); end.writeUInt16LE(count, 10);
  end.writeUInt32LE(cd.length, 12); end.writeUInt32LE(offset, 16);
  return Buffer.concat([...parts, cd, end]);
}
const LOCALE_ZIP = makeZip({ 'en.json': JSON.stringify(EN) });
const startedAt = Date.now();

function send(res, status, type, body) {
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

const server = http.createServer((req, res) => {
  const u = new URL(req.url, 'http://localhost');
  let text = '';
  req.setEncoding('utf8');
  req.on('data', (x) => { text += x; });
  req.on('end', () => {
    if (req.method === 'GET' && u.pathname === '/locale/mobile.json') return send(res, 200, 'application/json', JSON.stringify(LOCALE_LIST));
    if (req.method === 'GET' && u.pathname === '/locale/mobile.zip') return send(res, 200, 'application/zip', LOCALE_ZIP);
    if (req.method === 'GET' && u.pathname === '/chat') return send(res, 200, 'text/html', '<html><body>chat</body></html>');
    const key = req.method + ' ' + u.pathname;
    const route = routes[key];
    if (!route) return send(res, 404, 'application/json', JSON.stringify(fail(404, 'not found')));
    const c = {
      q: Object.fromEntries(u.searchParams), b: parseBody(text), uid: req.headers.token, deviceId: req.headers.deviceid,
      host: req.headers.host || '127.0.0.1:' + server.address().port
    };
    if (!PUBLIC.includes(key) && !validUid(c.uid)) return send(res, 200, 'application/json', JSON.stringify(fail(1000, 'not logged in')));
    if (validUid(c.uid) && c.deviceId) devices.set(c.deviceId, c.uid);
    send(res, 200, 'application/json', JSON.stringify(route(c)));
  });
});

// ---------------------------------------------------------------- socket.io
const io = new Server(server, { path: '/xhy', allowEIO3: true, destroyUpgrade: false });
const obj = (p) => {
  if (typeof p === 'string') try { return JSON.parse(p); } catch (e) { return {}; }
  return p && typeof p === 'object' ? p : {};
};

io.on('connection', (socket) => {
  socket.data.deviceId = socket.handshake.query.deviceId;
  if (deviceMeetings.has(socket.data.deviceId)) attach(socket, devices.get(socket.data.deviceId), deviceMeetings.get(socket.data.deviceId));

  // The socket's user and open meeting, when it is a member of it.
  const current = () => {
    const m = meetings.get(socket.data.meetingId);
    const uid = socket.data.uid;
    return m && m.open && m.members.includes(uid) ? { m, uid, u: m.users[uid] } : null;
  };
  const announce = (event) => (p) => {
    p = obj(p);
    if (!socket.data.uid || !attach(socket, socket.data.uid, p.id || socket.data.meetingId)) return;
    const { m, uid, u } = current();
    for (const k of ['voice', 'video', 'adminVoice', 'adminVideo']) if (typeof p[k] === 'boolean') u[k] = p[k];
    pushEvent(m, event, { uid, ...u });
  };

  socket.on('UPDATE_USER', (token, meetingId) => {
    if (validUid(token)) attach(socket, token, typeof meetingId === 'string' ? meetingId : null);
  });
  socket.on('JOIN_MEETING', announce('JOIN_MEETING'));
  socket.on('RE_JOIN_MEETING', announce('RE_JOIN_MEETING'));
  socket.on('LEAVE_MEETING', () => {
    const m = meetings.get(socket.data.meetingId);
    const uid = socket.data.uid;
    if (!m || !m.open || !uid) return;
    if (m.sharing && m.sharing.uid === uid) stopShare(m);
    socket.leave(room(m.id));
    socket.data.meetingId = null;
    pushEvent(m, 'LEAVE_MEETING', { uid });
    if (m.members.includes(uid)) leaveMember(m, uid);
  });
  // A member's own mic or camera, and the host's permission for another member's.
  for (const [kind, state, admin] of [['AUDIO', 'voice', 'adminVoice'], ['VIDEO', 'video', 'adminVideo']]) {
    socket.on('USER_OPERATION_' + kind, (p) => {
      const c = current();
      if (!c) return;
      c.u[state] = !!obj(p)[state];
      pushEvent(c.m, 'USER_OPERATION_' + kind, { uid: c.uid, [state]: c.u[state] });
    });
    socket.on('ADMIN_OPERATION_' + kind, (p) => {
      const c = current();
      p = obj(p);
      if (!c || c.uid !== c.m.owner || !c.m.members.includes(p.uid)) return;
      const t = c.m.users[p.uid];
      t[admin] = !!p[admin];
      if (!t[admin]) t[state] = false;
      pushEvent(c.m, 'ADMIN_OPERATION_' + kind, { uid: p.uid, [admin]: t[admin] });
    });
  }
  socket.on('MUTE_ALL', (p) => {
    const c = current();
    if (!c || c.uid !== c.m.owner) return;
    const m = c.m;
    m.muteAll = !!obj(p).muteAll;
    for (const id of m.members) {
      if (id === m.owner) continue;
      m.users[id].adminVoice = !m.muteAll;
      if (m.muteAll) m.users[id].voice = false;
    }
    pushEvent(m, 'MUTE_ALL', { uid: c.uid, muteAll: m.muteAll });
  });
  socket.on('CHANGE_ADMIN', (target) => {
    const c = current();
    // After meeting/change/admin the target is the host already and the event has gone out.
    if (c && c.uid === c.m.owner && target !== c.m.owner && c.m.members.includes(target)) changeAdmin(c.m, target);
  });
  socket.on('FORCED_TO_LEAVE_MEETING', (target) => {
    const c = current();
    if (c && c.uid === c.m.owner && c.m.members.includes(target)) pushEvent(c.m, 'FORCED_TO_LEAVE_MEETING', { uid: target });
  });
  socket.on('MEETING_RTC_STATS', () => {}); // the app listens to no such event
  socket.on('SOCKET_LATEST_VERSION', (p, ack) => {
    const key = obj(p).key;
    const m = meetings.get(key);
    if (typeof ack === 'function') ack({ key, version: m ? m.version : 0 });
  });
  socket.on('disconnect', () => {
    const c = current();
    if (!c) return;
    for (const s of io.of('/').sockets.values()) if (s !== socket && s.data.uid === c.uid && s.data.meetingId === c.m.id) return;
    if (c.m.sharing && c.m.sharing.uid === c.uid) stopShare(c.m);
    pushEvent(c.m, 'SYS_LEAVE_MEETING', { uid: c.uid });
  });
});

// ---------------------------------------------------------------- chat websocket
const wss = new WebSocketServer({ noServer: true });
server.on('upgrade', (req, sock, head) => {
  const u = new URL(req.url, 'http://localhost');
  if (u.pathname !== '/chat') return; // /xhy is socket.io's
  const m = meetings.get(u.searchParams.get('meetingId'));
  const uid = u.searchParams.get('token');
  if (!m || !m.open || !m.members.includes(uid)) return sock.destroy();
  wss.handleUpgrade(req, sock, head, (ws) => {
    ws.meetingId = m.id;
    ws.on('message', (buf) => {
      let content = buf.toString();
      try {
        const j = JSON.parse(content);
        if (j && typeof j.content === 'string') content = j.content;
      } catch (e) { /* plain text */ }
      const name = m.users[uid] ? m.users[uid].name : null;
      const text = JSON.stringify({ content, fromUser: uid, extattr: { name } });
      for (const other of wss.clients) if (other !== ws && other.meetingId === m.id && other.readyState === WebSocket.OPEN) other.send(text);
    });
  });
});

server.listen(PORT, '127.0.0.1', () => console.log('listening ' + server.address().port));
