// Stub backend for the Ralvozo app: a small stand-in for the app's REST backend, its watch-party
// socket server (socket.io on the same port) and the anime-id lookup (POST /graphql), for runs and
// tests on this machine. Catalogue data comes from catalog.json; users, sessions, lists, ratings,
// uploads and rooms live in memory for the life of the process.
//
//   PORT=4010 node server.js      (listens on 127.0.0.1; PORT defaults to 4010)

'use strict';
const http = require('http');
const crypto = require('crypto');
const path = require('path');
const fs = require('fs');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT) || 4010;
const HOST = '127.0.0.1';
const PAGE_SIZE = 20;
const MAX_BODY = 8 * 1024 * 1024;
const LIST_TYPES = ['favorites', 'watchLater', 'watchHistory'];
// Preset ids as in AvatarHelper.PRESETS
const AVATAR_PRESETS = ['batman', 'walter_white', 'spiderman', 'john_wick', 'wednesday', 'neo', 'luffy', 'barbie'];

// ── Catalogue ────────────────────────────────────────────────────────────────────────────────
const catalog = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalog.json'), 'utf8'));
const genreName = new Map(catalog.genres.map((g) => [g.id, g.name]));
const people = new Map(catalog.people.map((p) => [p.id, p]));
const titles = catalog.titles;
const titleName = (t) => t.title || t.name || '';
const findTitle = (id, type) =>
  titles.find((t) => String(t.id) === String(id) && (!type || t.media_type === type));

// The card form used in lists: everything but the heavy detail fields.
function summary(t) {
  const { videos, credits, seasons, ...rest } = t;
  return { ...rest, genres: t.genre_ids.map((id) => ({ id, name: genreName.get(id) })) };
}

function details(t) {
  const same = (o) => (o.media_type === t.media_type ? 1 : 0);
  const shared = (o) => o.genre_ids.filter((g) => t.genre_ids.includes(g)).length;
  const similar = titles
    .filter((o) => o !== t && shared(o) > 0)
    .sort((a, b) => same(b) - same(a) || shared(b) - shared(a) || b.popularity - a.popularity)
    .slice(0, 12)
    .map(summary);
  const cast = (t.credits.cast || []).map((c) => {
    const p = people.get(c.id) || {};
    return { id: c.id, name: p.name || c.name, character: c.character, profile_path: p.profile_path ?? c.profile_path };
  });
  return { ...summary(t), seasons: t.seasons, videos: t.videos, credits: { cast }, recommendations: { results: similar } };
}

function paginate(list, pageParam) {
  const page = Math.max(1, parseInt(pageParam, 10) || 1);
  const results = list.slice((page - 1) * PAGE_SIZE, page * PAGE_SIZE).map(summary);
  return { page, total_pages: Math.max(1, Math.ceil(list.length / PAGE_SIZE)), total_results: list.length, results };
}

const byPopularity = (list) => [...list].sort((a, b) => b.popularity - a.popularity);
const byRating = (list) => [...list].sort((a, b) => b.vote_average - a.vote_average || b.popularity - a.popularity);
const isAnime = (t) => t.anilist_id != null;

// Trending: popularity plus a boost for every user who watched the title inside the window.
function trending(time) {
  const since = Date.now() - (time === 'day' ? 1 : 7) * 24 * 3600 * 1000;
  const views = new Map();
  for (const u of users.values())
    for (const e of u.watchHistory)
      if (Date.parse(e.addedAt) >= since) views.set(e.mediaId, (views.get(e.mediaId) || 0) + 1);
  const score = (t) => t.popularity + 100 * (views.get(String(t.id)) || 0);
  return [...titles].sort((a, b) => score(b) - score(a));
}

function homeData() {
  const trend = trending('week');
  const genreSection = (label, id) => ({ title: label, list: titles.filter((t) => t.genre_ids.includes(id)) });
  const sections = [
    { title: '🔥 Trending Now', list: trend },
    { title: '🌟 Popular', list: byPopularity(titles) },
    { title: '🏆 Top Rated', list: byRating(titles) },
    genreSection('💥 Action', 28), genreSection('😂 Comedy', 35), genreSection('👻 Horror', 27),
    genreSection('🎭 Drama', 18), genreSection('💕 Romance', 10749), genreSection('🎨 Animation', 16),
    genreSection('🚀 Sci-Fi', 878), genreSection('🔪 Thriller', 53), genreSection('📚 Documentary', 99),
    { title: '📺 TV Series', list: titles.filter((t) => t.media_type === 'tv') },
    { title: '🎌 Anime', list: titles.filter(isAnime) },
  ].map((s) => ({ title: s.title, results: byOrder(s).slice(0, PAGE_SIZE).map(summary) }));
  const hero = trend.find((t) => t.backdrop_path && t.poster_path) || trend[0];
  return { heroMovie: summary(hero), sections };
}
// Ranked sections keep their order; genre and kind sections are shown by popularity.
function byOrder(s) {
  return /Trending|Popular|Top Rated/.test(s.title) ? s.list : byPopularity(s.list);
}

// ── Users and sessions ──────────────────────────────────────────────────────────────────────
const users = new Map(); // _id -> user
const sessions = new Map(); // token -> _id
const uploads = new Map(); // file name -> { type, bytes }

const newId = () => crypto.randomBytes(12).toString('hex');
function hashPassword(pw, salt = crypto.randomBytes(8).toString('hex')) {
  return salt + ':' + crypto.scryptSync(String(pw), salt, 32).toString('hex');
}
function checkPassword(pw, stored) {
  const [salt, hash] = stored.split(':');
  const other = crypto.scryptSync(String(pw), salt, 32);
  return crypto.timingSafeEqual(Buffer.from(hash, 'hex'), other);
}

function createUser({ name, email, password, role = 'user' }) {
  const u = {
    _id: newId(), name, email: email.toLowerCase(), password: hashPassword(password), role,
    avatar: 'batman', customAvatar: '', createdAt: new Date().toISOString(),
    favorites: [], watchLater: [], watchHistory: [], ratings: [],
  };
  users.set(u._id, u);
  return u;
}
const findByEmail = (email) =>
  [...users.values()].find((u) => u.email === String(email || '').trim().toLowerCase());
const publicUser = (u) => ({
  _id: u._id, name: u.name, email: u.email, role: u.role, avatar: u.avatar, customAvatar: u.customAvatar, createdAt: u.createdAt,
});

function listEntry(body) {
  const t = findTitle(body.mediaId, body.mediaType);
  return {
    mediaId: String(body.mediaId),
    mediaType: body.mediaType === 'tv' || body.mediaType === 'movie' ? body.mediaType : t ? t.media_type : 'movie',
    title: body.title || (t ? titleName(t) : ''),
    posterPath: body.posterPath ?? (t ? t.poster_path : ''),
    addedAt: new Date().toISOString(),
  };
}

function recommendationsFor(u) {
  const seeds = [...u.favorites, ...u.watchLater, ...u.watchHistory, ...u.ratings.filter((r) => r.rating >= 6)];
  const seen = new Set([...u.favorites, ...u.watchLater, ...u.watchHistory, ...u.ratings].map((e) => e.mediaId));
  const genres = new Set();
  for (const e of seeds) {
    const t = findTitle(e.mediaId, e.mediaType);
    if (t) t.genre_ids.forEach((g) => genres.add(g));
  }
  return byPopularity(titles.filter((t) => !seen.has(String(t.id)) && t.genre_ids.some((g) => genres.has(g))))
    .slice(0, 20)
    .map(summary);
}

function minutesOf(entry) {
  const t = findTitle(entry.mediaId, entry.mediaType);
  if (!t) return 0;
  return t.media_type === 'movie' ? t.runtime || 0 : (t.episode_run_time || [0])[0] || 0;
}

function adminRow(u) {
  const minutes = u.watchHistory.reduce((sum, e) => sum + minutesOf(e), 0);
  return {
    ...publicUser(u),
    watchCount: u.watchHistory.length,
    ratingsCount: u.ratings.length,
    // Series in the watch history: the titles a viewer goes on with episode by episode.
    continueCount: u.watchHistory.filter((e) => e.mediaType === 'tv').length,
    favsCount: u.favorites.length,
    watchLaterCount: u.watchLater.length,
    totalHours: Math.round((minutes / 60) * 10) / 10,
  };
}

// Seeded accounts
createUser({ name: 'Admin', email: 'admin@example.com', password: 'admin123', role: 'admin' }).createdAt =
  new Date(Date.now() - 30 * 24 * 3600 * 1000).toISOString();
{
  const mia = createUser({ name: 'Mia', email: 'mia@example.com', password: 'member123' });
  mia.avatar = 'wednesday';
  const ago = (hours) => new Date(Date.now() - hours * 3600 * 1000).toISOString();
  const add = (list, id, hours) => mia[list].push({ ...listEntry({ mediaId: id }), addedAt: ago(hours) });
  add('watchHistory', 2008, 2); add('watchHistory', 1019, 30); add('watchHistory', 1007, 200);
  add('favorites', 2008, 3); add('favorites', 1007, 190);
  add('watchLater', 1006, 5);
  const { addedAt, ...r } = listEntry({ mediaId: 1019 });
  mia.ratings.push({ ...r, rating: 9, createdAt: ago(29) });
}

// ── HTTP plumbing ────────────────────────────────────────────────────────────────────────────
class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };

function send(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > MAX_BODY) { reject(new HttpError(413, 'Request body too large')); req.destroy(); } else chunks.push(c);
    });
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8').trim();
      if (!text) return resolve({});
      try {
        const data = JSON.parse(text);
        resolve(data && typeof data === 'object' && !Array.isArray(data) ? data : {});
      } catch { reject(new HttpError(400, 'Invalid JSON body')); }
    });
    req.on('error', reject);
  });
}

function sessionUser(req) {
  const m = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
  const id = m && sessions.get(m[1]);
  return (id && users.get(id)) || null;
}
const requireUser = (req) => sessionUser(req) || fail(401, 'Not authorized');
function requireAdmin(req) {
  const u = requireUser(req);
  if (u.role !== 'admin') fail(403, 'Admin access required');
  return u;
}
const str = (v) => (typeof v === 'string' ? v.trim() : '');

// ── Routes: [method, pattern, handler(ctx)] where ctx = { req, params, query, body } ─────────
const routes = [
  ['GET', /^\/api\/home$/, () => homeData()],
  ['GET', /^\/api\/trending$/, ({ query }) => paginate(trending(query.get('time') === 'day' ? 'day' : 'week'), query.get('page'))],
  ['GET', /^\/api\/popular$/, ({ query }) => paginate(byPopularity(titles), query.get('page'))],
  ['GET', /^\/api\/top-rated$/, ({ query }) => paginate(byRating(titles), query.get('page'))],
  ['GET', /^\/api\/search$/, ({ query }) => {
    const q = (query.get('query') || '').trim().toLowerCase();
    return paginate(q ? byPopularity(titles.filter((t) => titleName(t).toLowerCase().includes(q))) : [], query.get('page'));
  }],
  ['GET', /^\/api\/discover$/, ({ query }) => {
    const genre = Number(query.get('genre'));
    return paginate(byPopularity(titles.filter((t) => t.genre_ids.includes(genre))), query.get('page'));
  }],
  ['GET', /^\/api\/anime$/, ({ query }) => paginate(byPopularity(titles.filter(isAnime)), query.get('page'))],
  ['GET', /^\/api\/series$/, ({ query }) => paginate(byPopularity(titles.filter((t) => t.media_type === 'tv')), query.get('page'))],
  ['GET', /^\/api\/(movie|tv)\/([^/]+)$/, ({ params }) => {
    const t = findTitle(params[1], params[0]);
    return t ? details(t) : fail(404, `No ${params[0] === 'tv' ? 'TV show' : 'movie'} with id ${params[1]}`);
  }],
  ['GET', /^\/api\/person\/([^/]+)$/, ({ params }) => {
    const p = people.get(Number(params[0])) || fail(404, `No person with id ${params[0]}`);
    const cast = titles.flatMap((t) => (t.credits.cast || [])
      .filter((c) => c.id === p.id)
      .map((c) => ({ ...summary(t), character: c.character })));
    return { ...p, cast };
  }],

  ['POST', /^\/api\/auth\/login$/, ({ body }) => {
    const email = str(body.email);
    const password = typeof body.password === 'string' ? body.password : '';
    if (!email || !password) fail(400, 'Email and password are required');
    const u = findByEmail(email);
    if (!u || !checkPassword(password, u.password)) fail(401, 'Invalid email or password');
    const token = crypto.randomBytes(24).toString('hex');
    sessions.set(token, u._id);
    const { createdAt, ...fields } = publicUser(u);
    return { token, ...fields };
  }],

  ['GET', /^\/api\/user\/profile$/, ({ req }) => {
    const { createdAt, ...fields } = publicUser(requireUser(req));
    return fields;
  }],
  ['PUT', /^\/api\/user\/profile$/, ({ req, body }) => {
    const u = requireUser(req);
    if (body.name !== undefined && !str(body.name)) fail(400, 'Name cannot be empty');
    if (body.newPassword !== undefined) {
      if (!body.currentPassword || !checkPassword(body.currentPassword, u.password)) fail(400, 'Current password is incorrect');
      if (String(body.newPassword).length < 6) fail(400, 'New password must be at least 6 characters');
      u.password = hashPassword(body.newPassword);
    }
    if (body.name !== undefined) u.name = str(body.name);
    return { success: true, user: publicUser(u) };
  }],
  ['GET', /^\/api\/user\/lists$/, ({ req }) => {
    const u = requireUser(req);
    return { favorites: u.favorites, watchLater: u.watchLater, watchHistory: u.watchHistory };
  }],
  ['POST', /^\/api\/user\/lists\/([^/]+)$/, ({ req, params, body }) => {
    const u = requireUser(req);
    const type = params[0];
    if (!LIST_TYPES.includes(type)) fail(400, `Unknown list "${type}"`);
    if (body.mediaId === undefined || body.mediaId === null || String(body.mediaId).trim() === '') fail(400, 'mediaId is required');
    const entry = listEntry(body);
    const list = u[type];
    const at = list.findIndex((e) => e.mediaId === entry.mediaId);
    if (type === 'watchHistory') {
      if (at >= 0) list.splice(at, 1);
      list.unshift(entry);
      return { message: 'Recorded', watchHistory: list };
    }
    if (at >= 0) { list.splice(at, 1); return { message: 'Removed', [type]: list }; }
    list.unshift(entry);
    return { message: 'Added', [type]: list };
  }],

  ['GET', /^\/api\/user\/ratings$/, ({ req }) => requireUser(req).ratings],
  ['POST', /^\/api\/user\/ratings$/, ({ req, body }) => {
    const u = requireUser(req);
    if (body.mediaId === undefined || String(body.mediaId).trim() === '') fail(400, 'mediaId is required');
    const rating = Number(body.rating);
    if (!Number.isInteger(rating) || rating < 1 || rating > 10) fail(400, 'Rating must be a whole number from 1 to 10');
    const { addedAt, ...base } = listEntry(body);
    const existing = u.ratings.find((r) => r.mediaId === base.mediaId);
    if (existing) {
      Object.assign(existing, base, { rating, updatedAt: new Date().toISOString() });
      return { message: 'Rating updated', rating: existing };
    }
    const r = { ...base, rating, createdAt: addedAt };
    u.ratings.unshift(r);
    return { message: 'Rating saved', rating: r };
  }],
  ['DELETE', /^\/api\/user\/ratings\/([^/]+)$/, ({ req, params }) => {
    const u = requireUser(req);
    const at = u.ratings.findIndex((r) => r.mediaId === params[0]);
    if (at < 0) fail(404, 'Rating not found');
    u.ratings.splice(at, 1);
    return { message: 'Rating removed' };
  }],
  ['GET', /^\/api\/user\/recommendations$/, ({ req }) => ({ recommendations: recommendationsFor(requireUser(req)) })],

  ['PUT', /^\/api\/user\/avatar$/, ({ req, body }) => {
    const u = requireUser(req);
    const id = str(body.avatarId).toLowerCase();
    if (!AVATAR_PRESETS.includes(id)) fail(400, 'Unknown avatar');
    dropUpload(u);
    u.avatar = id;
    u.customAvatar = '';
    return { success: true, user: publicUser(u) };
  }],
  ['POST', /^\/api\/user\/avatar\/upload$/, ({ req, body }) => {
    const u = requireUser(req);
    const m = /^data:(image\/(?:jpeg|jpg|png|webp|gif));base64,([A-Za-z0-9+/=\s]+)$/.exec(String(body.image || ''));
    if (!m) fail(400, 'Image must be a base64 data URI');
    const bytes = Buffer.from(m[2], 'base64');
    const type = m[1] === 'image/jpg' ? 'image/jpeg' : m[1];
    const magic = { 'image/jpeg': 'ffd8ff', 'image/png': '89504e47', 'image/gif': '47494638', 'image/webp': '52494646' }[type];
    if (!bytes.subarray(0, magic.length / 2).equals(Buffer.from(magic, 'hex'))) fail(400, `Image data is not a valid ${type}`);
    const ext = { 'image/jpeg': 'jpg', 'image/png': 'png', 'image/webp': 'webp', 'image/gif': 'gif' }[type];
    const name = `${crypto.randomBytes(10).toString('hex')}.${ext}`;
    dropUpload(u);
    uploads.set(name, { type, bytes });
    u.avatar = u.customAvatar = `/uploads/${name}`;
    return { success: true, avatar: u.avatar, customAvatar: u.customAvatar };
  }],

  ['GET', /^\/api\/users\/([^/]+)$/, ({ params }) => {
    const key = params[0];
    const u = users.get(key) || [...users.values()].find((x) => x.name.toLowerCase() === key.toLowerCase());
    if (!u) fail(404, 'User not found');
    return {
      _id: u._id, name: u.name, role: u.role, avatar: u.avatar, customAvatar: u.customAvatar,
      ratings: u.ratings, favorites: u.favorites, watchHistory: u.watchHistory,
    };
  }],

  ['GET', /^\/api\/admin\/users$/, ({ req }) => {
    requireAdmin(req);
    const rows = [...users.values()].sort((a, b) => b.createdAt.localeCompare(a.createdAt)).map(adminRow);
    return { users: rows };
  }],
  ['POST', /^\/api\/admin\/users$/, ({ req, body }) => {
    requireAdmin(req);
    const name = str(body.name), email = str(body.email);
    const password = typeof body.password === 'string' ? body.password : '';
    const role = body.role === undefined ? 'user' : body.role;
    if (!name || !email || !password) fail(400, 'Name, email and password are required');
    if (password.length < 6) fail(400, 'Password must be at least 6 characters');
    if (role !== 'user' && role !== 'admin') fail(400, 'Role must be "user" or "admin"');
    if (findByEmail(email)) fail(400, 'A user with this email already exists');
    return [201, { message: 'User created', user: publicUser(createUser({ name, email, password, role })) }];
  }],
  ['PUT', /^\/api\/admin\/users\/([^/]+)\/password$/, ({ req, params, body }) => {
    requireAdmin(req);
    const u = users.get(params[0]) || fail(404, 'User not found');
    if (typeof body.password !== 'string' || body.password.length < 6) fail(400, 'Password must be at least 6 characters');
    u.password = hashPassword(body.password);
    return { message: 'Password reset' };
  }],
  ['PUT', /^\/api\/admin\/users\/([^/]+)$/, ({ req, params, body }) => {
    requireAdmin(req);
    const u = users.get(params[0]) || fail(404, 'User not found');
    if (body.role !== undefined && body.role !== 'user' && body.role !== 'admin') fail(400, 'Role must be "user" or "admin"');
    if (body.name !== undefined && !str(body.name)) fail(400, 'Name cannot be empty');
    if (body.role !== undefined) u.role = body.role;
    if (body.name !== undefined) u.name = str(body.name);
    return { message: 'User updated', user: publicUser(u) };
  }],
  ['DELETE', /^\/api\/admin\/users\/([^/]+)$/, ({ req, params }) => {
    const me = requireAdmin(req);
    const u = users.get(params[0]) || fail(404, 'User not found');
    if (u._id === me._id) fail(400, 'You cannot delete your own account');
    dropUpload(u);
    users.delete(u._id);
    for (const [token, id] of sessions) if (id === u._id) sessions.delete(token);
    return { message: 'User deleted' };
  }],

  // Anime-id lookup, answering the query PlayerActivity.fetchAnilistId sends.
  ['POST', /^\/graphql$/, ({ body }) => {
    const search = str(body.variables && body.variables.search).toLowerCase();
    const match = (name) => titles.find((t) => isAnime(t) && titleName(t).toLowerCase() === name);
    const base = search.replace(/\s+season\s+\d+$/, '');
    const t = search && (match(search) || match(base));
    return { data: { Media: t ? { id: t.anilist_id } : null } };
  }],
];

function dropUpload(u) {
  const m = /^\/uploads\/([^/]+)$/.exec(u.customAvatar || '');
  if (m) uploads.delete(m[1]);
}

async function handle(req, res) {
  const url = new URL(req.url, `http://${HOST}`);
  const upload = /^\/uploads\/([^/]+)$/.exec(url.pathname);
  if (upload && req.method === 'GET') {
    const file = uploads.get(upload[1]);
    if (!file) return send(res, 404, { message: 'Not found' });
    res.writeHead(200, { 'Content-Type': file.type, 'Content-Length': file.bytes.length });
    return res.end(file.bytes);
  }
  for (const [method, pattern, handler] of routes) {
    const m = pattern.exec(url.pathname);
    if (!m || method !== req.method) continue;
    let params;
    try { params = m.slice(1).map((p) => decodeURIComponent(p)); } catch { return send(res, 400, { message: 'Malformed path' }); }
    const body = method === 'GET' || method === 'DELETE' ? {} : await readBody(req);
    const out = await handler({ req, params, query: url.searchParams, body });
    return Array.isArray(out) && typeof out[0] === 'number' && out.length === 2 ? send(res, out[0], out[1]) : send(res, 200, out);
  }
  send(res, 404, { message: 'Not found' });
}

const server = http.createServer((req, res) => {
  handle(req, res).catch((err) => {
    if (err instanceof HttpError) return send(res, err.status, { message: err.message });
    console.error(err);
    send(res, 500, { message: 'Internal server error' });
  });
});

// ── Watch-party rooms (socket.io) ───────────────────────────────────────────────────────────
const io = new Server(server, { cors: { origin: '*' } });
const rooms = new Map(); // roomId -> room

const now = () => Date.now();
function playbackTime(room) {
  return room.currentTime + (room.isPlaying ? (now() - room.updatedAt) / 1000 : 0);
}
function setPlayback(room, isPlaying, time) {
  room.currentTime = Number.isFinite(Number(time)) ? Number(time) : playbackTime(room);
  room.isPlaying = Boolean(isPlaying);
  room.updatedAt = now();
}
function roomState(room) {
  return {
    roomId: room.roomId, movieId: room.movieId, userCount: room.members.size, isLocked: room.isLocked, ownerId: room.ownerId,
    source: room.source, isPlaying: room.isPlaying, currentTime: playbackTime(room), season: room.season, episode: room.episode,
  };
}

function leaveRoom(socket) {
  const room = rooms.get(socket.data.roomId);
  socket.data.roomId = null;
  if (!room || !room.members.has(socket.id)) return;
  const username = room.members.get(socket.id);
  room.members.delete(socket.id);
  socket.leave(room.roomId);
  if (room.members.size === 0) return rooms.delete(room.roomId);
  io.to(room.roomId).emit('user_left', { username, userCount: room.members.size });
  if (room.ownerId === socket.id) {
    room.ownerId = room.members.keys().next().value;
    io.to(room.roomId).emit('room_state', roomState(room));
  }
}

io.on('connection', (socket) => {
  const error = (message) => socket.emit('room_error', { message });
  // Runs fn(room, username, data) only for a member of the room the event names.
  const inRoom = (fn) => (data) => {
    data = data && typeof data === 'object' ? data : {};
    const room = rooms.get(String(data.roomId || ''));
    if (!room || !room.members.has(socket.id)) return error('You are not in this room');
    fn(room, room.members.get(socket.id), data);
  };

  socket.on('join_room', (data) => {
    data = data && typeof data === 'object' ? data : {};
    const roomId = str(data.roomId), username = str(data.username).slice(0, 40);
    if (!roomId) return error('A room id is required');
    if (!username) return error('A username is required');
    const userId = sessions.get(str(data.token));
    if (!userId || !users.has(userId)) return error('Please sign in to join a watch party');
    if (socket.data.roomId && socket.data.roomId !== roomId) leaveRoom(socket);

    let room = rooms.get(roomId);
    if (!room) {
      room = {
        roomId, movieId: String(data.movieId ?? ''), members: new Map(), ownerId: socket.id, isLocked: false, source: '',
        isPlaying: false, currentTime: 0, updatedAt: now(), season: str(String(data.season ?? '')), episode: str(String(data.episode ?? '')), history: [],
      };
      rooms.set(roomId, room);
    }
    const rejoin = room.members.has(socket.id);
    room.members.set(socket.id, username);
    socket.data.roomId = roomId;
    socket.join(roomId);
    socket.emit('room_state', roomState(room));
    socket.emit('chat_history', room.history);
    if (!rejoin) socket.to(roomId).emit('user_joined', { username, userCount: room.members.size });
  });

  socket.on('chat_message', inRoom((room, username, data) => {
    const message = str(data.message).slice(0, 500);
    if (!message) return;
    const msg = { username, message, timestamp: new Date().toISOString() };
    room.history.push(msg);
    if (room.history.length > 50) room.history.shift();
    io.to(room.roomId).emit('chat_message', msg);
  }));

  socket.on('typing', inRoom((room, username, data) => {
    socket.to(room.roomId).emit('typing', { username, typing: Boolean(data.typing) });
  }));

  socket.on('reaction', inRoom((room, username, data) => {
    const reaction = str(data.reaction).slice(0, 16);
    if (reaction) io.to(room.roomId).emit('reaction', { username, reaction });
  }));

  // play, pause and seek are playback control: in a locked room only the host's count.
  const control = (fn) => inRoom((room, username, data) => {
    if (room.isLocked && room.ownerId !== socket.id) return error('Only the host can control playback');
    fn(room, username, data);
  });
  for (const event of ['play', 'pause']) {
    socket.on(event, control((room, username, data) => {
      setPlayback(room, event === 'play', data.currentTime);
      socket.to(room.roomId).emit(event, { currentTime: room.currentTime, username });
    }));
  }
  socket.on('seek', control((room, username, data) => {
    setPlayback(room, data.isPlaying === undefined ? room.isPlaying : data.isPlaying, data.currentTime);
    socket.to(room.roomId).emit('seek', { currentTime: room.currentTime, isPlaying: room.isPlaying, username });
  }));

  socket.on('heartbeat', inRoom((room, username, data) => {
    if (room.ownerId !== socket.id && room.members.has(room.ownerId)) return;
    setPlayback(room, data.isPlaying === undefined ? room.isPlaying : data.isPlaying, data.currentTime);
  }));

  socket.on('resync', inRoom((room) => {
    socket.emit('resync', { isPlaying: room.isPlaying, currentTime: playbackTime(room) });
  }));

  socket.on('source_change', inRoom((room, username, data) => {
    const source = str(data.source);
    if (!source) return;
    room.source = source;
    socket.to(room.roomId).emit('source_changed', { source, username });
  }));

  socket.on('toggle_lock', inRoom((room, username, data) => {
    if (room.ownerId !== socket.id) return error('Only the host can lock the room');
    room.isLocked = Boolean(data.locked);
    io.to(room.roomId).emit('room_state', roomState(room));
  }));

  socket.on('episode_changed', inRoom((room, username, data) => {
    room.season = String(data.season ?? room.season);
    room.episode = String(data.episode ?? room.episode);
    socket.to(room.roomId).emit('episode_changed', { season: room.season, episode: room.episode, username });
  }));

  socket.on('mute_changed', inRoom((room, username, data) => {
    socket.to(room.roomId).emit('mute_changed', { muted: Boolean(data.muted), username });
  }));

  socket.on('disconnect', () => leaveRoom(socket));
});

server.listen(PORT, HOST, () => {
  console.log(`stub backend listening on http://${HOST}:${PORT}`);
});
