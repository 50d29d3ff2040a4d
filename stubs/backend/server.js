// Stand-in for the app's own backend (the routes of BackendApiService), written for local runs and
// tests. It is not the real service: users, tokens and synced data live in memory and vanish on
// exit, Google sign-in is not verified, and the /ai/* routes compute plain rule-based answers from
// the request instead of calling a model. Node 20, built-in modules only.
// Start: PORT=8787 node stubs/backend/server.js   (listens on 127.0.0.1, PORT defaults to 8787)
'use strict';
const http = require('http');
const crypto = require('crypto');

const PORT = Number(process.env.PORT) || 8787;
const MAX_BODY = 20 * 1024 * 1024; // receipt images arrive as base64 inside the JSON body

const users = new Map();  // email -> { id, email, name, salt, hash }
const tokens = new Map(); // token -> email
const stores = new Map(); // user id -> { [type]: Map(id -> entity) }

// SyncResponse list name for each entity type the app queues; other types are kept but not returned.
const LISTS = { Household: 'households', Member: 'members', Category: 'categories',
  Transaction: 'transactions', Budget: 'budgets', SavingsGoal: 'savingsGoals',
  LedgerEntry: 'ledgerEntries', LedgerSettlement: 'ledgerSettlements', BillReminder: 'billReminders' };

// Category words. `hints` are looked for inside the user's own category names; `name` is the app's
// seeded category, used by chat when the user has synced no categories.
const GROUPS = [
  { words: ['salary', 'sallary', 'talab', 'income', 'bonus'], hints: ['salary', 'income'], name: 'Others' },
  { words: ['chiya', 'tea', 'samosa', 'khana', 'food', 'grocery', 'groceries', 'momo', 'bhat', 'rice', 'dal',
    'tarkari', 'vegetable', 'vegetables', 'milk', 'dudh', 'fruit', 'lunch', 'dinner', 'breakfast', 'coffee',
    'restaurant', 'snacks'], hints: ['food', 'grocer', 'khana'], name: 'Food & Grocery' },
  { words: ['bhada', 'rent', 'kotha', 'house', 'housing'], hints: ['rent', 'housing'], name: 'Rent & Housing' },
  { words: ['bus', 'taxi', 'transport', 'petrol', 'fuel', 'bike', 'tempo', 'microbus', 'pathao', 'fare', 'ride'],
    hints: ['transport', 'travel', 'fuel'], name: 'Transport' },
  { words: ['bill', 'wifi', 'internet', 'electricity', 'bijuli', 'water', 'pani', 'gas', 'recharge', 'phone'],
    hints: ['utilit', 'wifi', 'electric', 'bill'], name: 'Utilities (WiFi/Water/Electricity)' },
  { words: ['school', 'fee', 'fees', 'tuition', 'book', 'books', 'college', 'exam'], hints: ['educat', 'school', 'fee'],
    name: 'Education & Fees' },
  { words: ['medicine', 'medicines', 'doctor', 'hospital', 'pharmacy', 'aushadhi', 'dawai', 'clinic'],
    hints: ['health', 'medic'], name: 'Health & Medicines' },
  { words: ['dashain', 'tihar', 'puja', 'festival', 'teej', 'tika'], hints: ['festiv', 'puja'], name: 'Festivals & Pujas (Dashain/Tihar)' },
  { words: ['netflix', 'spotify', 'youtube', 'subscription', 'movie', 'cinema'], hints: ['subscri', 'entertain'],
    name: 'Subscriptions & Entertainment' },
];
const INCOME_WORDS = ['salary', 'sallary', 'talab', 'aayo', 'ayo', 'income', 'received', 'earned', 'bonus', 'kamayo', 'refund'];
const FILLER = new Set(['rs', 'npr', 'rupiya', 'rupaiya', 'rupee', 'rupees', 'ma']);

// ---------- helpers ----------
class HttpError extends Error { constructor(status, msg) { super(msg); this.status = status; } }
const send = (res, status, obj) => {
  const body = JSON.stringify(obj);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
};
const words = (text) => text.toLowerCase().split(/[^a-z0-9]+/).filter(Boolean);
const hasWord = (ws, list) => ws.some((w) => list.includes(w));
const capitalize = (s) => (s ? s[0].toUpperCase() + s.slice(1) : s);
const rupees = (paisa) => Math.trunc(paisa / 100).toLocaleString('en-US');
const today = (addDays = 0) => new Date(Date.now() + addDays * 864e5).toISOString().slice(0, 10);
const str = (v, field) => {
  if (typeof v !== 'string') throw new HttpError(400, `"${field}" must be a string`);
  return v;
};

// First amount in the text (dates and ordinals like "15th" are skipped), or null.
function firstNumber(text) {
  const cleaned = text.replace(/\d{4}-\d{2}-\d{2}/g, ' ').replace(/\b\d+(st|nd|rd|th)\b/gi, ' ');
  const m = cleaned.match(/\d[\d,]*(\.\d+)?/);
  return m ? { value: Number(m[0].replace(/,/g, '')), raw: m[0] } : null;
}

// Picks a category from `names` by keyword group, then by a shared word; else an "Other(s)" entry.
function pickCategory(text, names) {
  const ws = words(text);
  for (const g of GROUPS) {
    if (!hasWord(ws, g.words)) continue;
    const hit = names.find((n) => g.hints.some((h) => n.toLowerCase().includes(h)));
    if (hit) return { name: hit, matched: true };
  }
  const direct = names.find((n) => words(n).some((w) => w.length >= 3 && ws.includes(w)));
  if (direct) return { name: direct, matched: true };
  return { name: names.find((n) => /^others?$/i.test(n.trim())) || 'Others', matched: false };
}

// The text without its amount and currency filler, first letter capitalised.
function noteOf(text, num) {
  const rest = num ? text.replace(num.raw, ' ') : text;
  return capitalize(rest.split(/\s+/).filter((w) => w && !FILLER.has(w.toLowerCase().replace(/\.$/, ''))).join(' '));
}

function newSession(user) {
  const token = crypto.randomBytes(24).toString('hex');
  tokens.set(token, user.email);
  return { token, user: { id: user.id, email: user.email, name: user.name } };
}
function makeUser(email, name, password) {
  const salt = crypto.randomBytes(8).toString('hex');
  const user = { id: crypto.randomUUID(), email, name, salt,
    hash: password == null ? null : crypto.scryptSync(password, salt, 32).toString('hex') };
  users.set(email, user);
  return user;
}
const storeOf = (user) => {
  if (!stores.has(user.id)) stores.set(user.id, {});
  return stores.get(user.id);
};
const listOf = (user, type) => [...(storeOf(user)[type] || new Map()).values()];

// ---------- routes ----------
const routes = {
  '/api/public/mobile/register'(body) {
    const name = str(body.name, 'name').trim(), email = str(body.email, 'email').trim().toLowerCase();
    const password = str(body.password, 'password');
    if (!name || !email || !password) throw new HttpError(400, 'name, email and password are required');
    if (users.has(email)) throw new HttpError(409, 'email already registered');
    return newSession(makeUser(email, name, password));
  },

  '/api/public/mobile/login'(body) {
    const email = str(body.email, 'email').trim().toLowerCase(), password = str(body.password, 'password');
    const user = users.get(email);
    const ok = user && user.hash &&
      crypto.timingSafeEqual(Buffer.from(user.hash, 'hex'), crypto.scryptSync(password, user.salt, 32));
    if (!ok) throw new HttpError(401, 'wrong email or password');
    return newSession(user);
  },

  // Not a real Google check: the JWT payload's email claim is trusted without verifying the signature.
  '/api/public/mobile/google-login'(body) {
    const parts = str(body.idToken, 'idToken').split('.');
    let claims = null;
    try { claims = JSON.parse(Buffer.from(parts[1] || '', 'base64url').toString('utf8')); } catch { /* below */ }
    const email = claims && typeof claims.email === 'string' ? claims.email.trim().toLowerCase() : '';
    if (parts.length < 2 || !email.includes('@')) throw new HttpError(401, 'idToken carries no email claim');
    const name = typeof claims.name === 'string' && claims.name ? claims.name : email.split('@')[0];
    return newSession(users.get(email) || makeUser(email, name, null));
  },

  '/api/protected/sync'(body, user) {
    const ops = body.operations == null ? [] : body.operations;
    if (!Array.isArray(ops)) throw new HttpError(400, '"operations" must be a list');
    const parsed = ops.map((o, i) => {
      if (!o || typeof o !== 'object') throw new HttpError(400, `operation ${i} is not an object`);
      const type = str(o.type, `operations[${i}].type`), id = str(o.id, `operations[${i}].id`);
      const op = str(o.op, `operations[${i}].op`).toUpperCase();
      if (!['CREATE', 'UPDATE', 'DELETE'].includes(op)) throw new HttpError(400, `unknown op "${o.op}"`);
      let data = o.payload;
      if (typeof data === 'string') {
        try { data = JSON.parse(data); } catch { throw new HttpError(400, `operations[${i}].payload is not JSON`); }
      }
      if (op !== 'DELETE' && (!data || typeof data !== 'object' || Array.isArray(data))) {
        throw new HttpError(400, `operations[${i}].payload must be a JSON object`);
      }
      return { type, id, op, data };
    });
    const store = storeOf(user); // every op is checked before any is applied
    for (const { type, id, op, data } of parsed) {
      const table = store[type] || (store[type] = new Map());
      if (op === 'DELETE') table.delete(id);
      else if (type === 'Subscription' && op === 'UPDATE' && data.action === 'toggle') {
        const sub = table.get(id);
        if (sub) sub.isActive = sub.isActive === false; // absent isActive means the default, true
      } else table.set(id, data);
    }
    const out = {};
    for (const [type, list] of Object.entries(LISTS)) out[list] = listOf(user, type);
    out.lastSyncedAt = new Date().toISOString();
    return out;
  },

  '/api/protected/mobile/ai/smart-entry'(body) {
    const prompt = str(body.prompt, 'prompt');
    const quoted = prompt.match(/entry:\s*"([\s\S]*?)"\.?\s*\n\s*Available Categories:/) || prompt.match(/"([^"]*)"/);
    const text = (quoted ? quoted[1] : prompt).trim();
    const catLine = prompt.match(/^\s*Available Categories:(.*)$/m);
    const names = catLine ? catLine[1].trim().replace(/\.$/, '').split(',').map((s) => s.trim()).filter(Boolean) : [];
    const num = firstNumber(text);
    const type = hasWord(words(text), INCOME_WORDS) ? 'INCOME' : 'EXPENSE';
    const cat = pickCategory(text, names);
    const note = noteOf(text, num) || cat.name;
    const confidence = Math.round((0.2 + (num ? 0.45 : 0) + (cat.matched ? 0.3 : 0.1)) * 100) / 100;
    return { amount: num ? Math.round(num.value * 100) : 0, categoryName: cat.name, type, note, confidence };
  },

  '/api/protected/mobile/ai/retro'(body) {
    const s = str(body.monthSummary, 'monthSummary');
    const paisa = (label) => { const m = s.match(new RegExp(label + ':\\s*NPR\\s*-?[\\d,]+\\s*\\((-?\\d+) Paisa\\)')); return m ? Number(m[1]) : 0; };
    const income = paisa('Total Household Income'), expense = paisa('Total Household Expenses');
    const period = (s.match(/\(Period:\s*([^)]+)\)/) || [])[1] || 'this month';
    const cats = [];
    for (const line of s.split('\n')) {
      let m;
      if ((m = line.match(/^\s*- Category:\s*(.*?)(?:\s+\([^()]*\))?\s*$/))) cats.push({ name: m[1], spent: 0, limit: 0 });
      else if (cats.length && (m = line.match(/^\s*Spent:.*\((-?\d+) Paisa\)/))) cats[cats.length - 1].spent = Number(m[1]);
      else if (cats.length && (m = line.match(/^\s*Budget Limit:.*\((-?\d+) Paisa\)/))) cats[cats.length - 1].limit = Number(m[1]);
    }
    const spentCats = cats.filter((c) => c.spent > 0).sort((a, b) => b.spent - a.spent);
    const over = spentCats.filter((c) => c.limit > 0 && c.spent > c.limit);
    const parts = [`In ${period} the household earned NPR ${rupees(income)} and spent NPR ${rupees(expense)}, ` +
      (income > 0 ? `saving ${Math.trunc(((income - expense) * 100) / income)}% of income.` : 'with no income recorded.')];
    if (spentCats.length) {
      parts.push('Biggest spending: ' + spentCats.slice(0, 3).map((c) => `${c.name} (NPR ${rupees(c.spent)})`).join(', ') + '.');
    }
    parts.push(over.length
      ? 'Over budget: ' + over.map((c) => `${c.name} (${Math.trunc((c.spent * 100) / c.limit)}% of NPR ${rupees(c.limit)})`).join(', ') + '.'
      : 'No category went over its budget.');
    if (spentCats.length) parts.push('Suggested limits for next month are this month\'s spend rounded up to the nearest NPR 100.');
    // suggestedLimit is in paisa: applySuggestedBudgets passes it straight to setBudget(limitAmountPaisa).
    const suggestions = spentCats.map((c) => ({ categoryName: c.name, suggestedLimit: Math.ceil(c.spent / 10000) * 10000 }));
    return { retrospectiveSummary: parts.join(' '), suggestions };
  },

  '/api/protected/mobile/ai/nudge'(body) {
    const d = str(body.budgetData, 'budgetData');
    const field = (re) => (d.match(re) || [])[1];
    const category = (field(/Category:\s*(.+)/) || 'this category').trim();
    const limit = Number((field(/Monthly Budget:\s*NPR\s*(-?[\d,]+)/) || '0').replace(/,/g, ''));
    const spent = Number((field(/Spent So Far:\s*NPR\s*(-?[\d,]+)/) || '0').replace(/,/g, ''));
    const pct = Number(field(/\((-?\d+)% spent\)/) || (limit > 0 ? Math.trunc((spent * 100) / limit) : 0));
    const days = Number(field(/Days Left in Month:\s*(-?\d+)/) || 0);
    const left = limit - spent;
    const tail = left <= 0 ? `you are NPR ${(-left).toLocaleString('en-US')} over, so hold off on ${category} spending until next month.`
      : days > 0 ? `keep it under about NPR ${Math.floor(left / days).toLocaleString('en-US')} a day to stay within budget.`
        : `only NPR ${left.toLocaleString('en-US')} remains.`;
    return { nudge: `You've used ${pct}% of your ${category} budget (NPR ${spent.toLocaleString('en-US')} of NPR ` +
      `${limit.toLocaleString('en-US')}) with ${days} day${days === 1 ? '' : 's'} left; ${tail}` };
  },

  '/api/protected/mobile/ai/chat'(body, user) {
    if (!Array.isArray(body.messages)) throw new HttpError(400, '"messages" must be a list');
    const last = [...body.messages].reverse().find((m) => m && m.role === 'user' && typeof m.content === 'string');
    const text = last ? last.content.trim() : '';
    const ws = words(text), num = firstNumber(text);
    const synced = listOf(user, 'Category').map((c) => c.name).filter((n) => typeof n === 'string');
    const defaults = GROUPS.slice(1).map((g) => g.name).concat('Others');
    // The user's synced category names first (approveAction matches names), then the app's seeded ones.
    const chatCategory = () => {
      const own = synced.length ? pickCategory(text, synced) : null;
      if (own && own.matched) return own.name;
      const seeded = pickCategory(text, defaults);
      return seeded.matched || !own ? seeded.name : own.name;
    };
    const amount = num ? Math.round(num.value) : null; // chat payload amounts are rupees; approveAction multiplies by 100
    const propose = (type, payload, reply) => ({ reply, proposedAction: { type, payload },
      suggestedQuestions: ['Show my spending summary', 'Show my budgets', 'Upcoming bills'] });
    const wantsAction = hasWord(ws, ['add', 'set', 'remind', 'reminder', 'lent', 'lend', 'borrowed', 'borrow', 'spent',
      'paid', 'bought', 'expense', 'income', 'salary', 'received', 'budget', 'loan', 'owe']);

    if (wantsAction && amount != null) {
      if (ws.includes('budget')) {
        const cat = chatCategory();
        return propose('SetBudget', { category: cat, monthlyLimit: amount },
          `Shall I set the monthly budget for ${cat} to NPR ${amount.toLocaleString('en-US')}?`);
      }
      if (hasWord(ws, ['lent', 'lend', 'borrowed', 'borrow', 'loan', 'owe'])) {
        const direction = hasWord(ws, ['borrowed', 'borrow', 'owe']) ? 'BORROWED' : 'LENT';
        const who = text.match(/\b(?:to|from|with)\s+([A-Za-z][A-Za-z.'-]*(?:\s+[A-Z][A-Za-z.'-]*)?)/) ||
          text.match(/\b([A-Z][a-z]+)\b(?!.*\b[A-Z][a-z]+\b)/);
        const contactName = who ? capitalize(who[1]) : 'Unknown';
        return propose('AddLedgerEntry', { contactName, amount, direction },
          `Record that you ${direction === 'LENT' ? 'lent' : 'borrowed'} NPR ${amount.toLocaleString('en-US')} ` +
          `${direction === 'LENT' ? 'to' : 'from'} ${contactName}?`);
      }
      if (hasWord(ws, ['remind', 'reminder', 'due'])) {
        const drop = new Set(['remind', 'reminder', 'me', 'to', 'pay', 'add', 'a', 'the', 'my', 'set', 'for', 'of', 'on',
          'due', 'by', 'every', 'monthly', 'weekly', 'yearly', 'tomorrow', 'month', 'week', 'year', 'please', 'next']);
        const name = capitalize(noteOf(text.replace(/\d{4}-\d{2}-\d{2}|\b\d+(st|nd|rd|th)\b/gi, ' '), num)
          .split(' ').filter((w) => !drop.has(w.toLowerCase())).join(' ').toLowerCase()) || 'Bill';
        const iso = text.match(/\d{4}-\d{2}-\d{2}/), ord = text.match(/\b(\d{1,2})(st|nd|rd|th)\b/i);
        let dueDate = iso ? iso[0] : ws.includes('tomorrow') ? today(1) : undefined;
        if (!dueDate && ord) {
          const now = new Date(), day = Number(ord[1]);
          const due = new Date(Date.UTC(now.getUTCFullYear(), now.getUTCMonth() + (day < now.getUTCDate() ? 1 : 0), day));
          dueDate = due.toISOString().slice(0, 10);
        }
        const recurrence = /monthly|every month/i.test(text) ? 'MONTHLY' : /weekly|every week/i.test(text) ? 'WEEKLY'
          : /yearly|annual|every year/i.test(text) ? 'YEARLY' : undefined;
        return propose('AddBill', { name, billName: name, amount, dueDate, recurrence },
          `Add a reminder to pay ${name} (NPR ${amount.toLocaleString('en-US')})${dueDate ? ' due ' + dueDate : ''}?`);
      }
      const type = hasWord(ws, INCOME_WORDS) ? 'INCOME' : 'EXPENSE';
      const cat = chatCategory();
      const note = noteOf(text, num).split(' ').filter((w) => !['add', 'an', 'a', 'expense', 'income', 'of', 'for']
        .includes(w.toLowerCase())).join(' ');
      return propose('AddTransaction', { amount, category: cat, note: capitalize(note) || cat, type },
        `Add ${type === 'INCOME' ? 'income' : 'an expense'} of NPR ${amount.toLocaleString('en-US')} under ${cat}?`);
    }

    // No action: answer from what this user has synced.
    const catById = new Map(listOf(user, 'Category').map((c) => [c.id, c.name]));
    let reply;
    if (hasWord(ws, ['add', 'set', 'remind', 'reminder', 'lent', 'lend', 'borrowed', 'borrow'])) reply = 'How much is it? Include the amount in rupees, e.g. "add expense 500 for food".';
    else if (hasWord(ws, ['budget', 'budgets'])) {
      const b = listOf(user, 'Budget');
      reply = b.length ? 'Your budgets: ' + b.map((x) => `${catById.get(x.categoryId) || x.categoryId}: NPR ${rupees(x.limitAmount || 0)}` +
        (x.month ? ` (${x.month})` : '')).join('; ') + '.' : 'No budgets have been synced yet. Try "set budget 5000 for food".';
    } else if (hasWord(ws, ['bill', 'bills', 'upcoming'])) {
      const b = listOf(user, 'BillReminder').filter((x) => !x.isPaid);
      reply = b.length ? 'Unpaid bills: ' + b.map((x) => `${x.title} NPR ${rupees(x.amountPaisa || 0)}` +
        (x.dueDate ? ` due ${new Date(x.dueDate).toISOString().slice(0, 10)}` : '')).join('; ') + '.' : 'No unpaid bills have been synced.';
    } else if (hasWord(ws, ['spending', 'spent', 'expenses', 'summary', 'income', 'transactions', 'savings'])) {
      const tx = listOf(user, 'Transaction');
      const sum = (t) => tx.filter((x) => String(x.type).toUpperCase() === t).reduce((a, x) => a + (Number(x.amount) || 0), 0);
      reply = `From ${tx.length} synced transaction${tx.length === 1 ? '' : 's'}: income NPR ${rupees(sum('INCOME'))}, ` +
        `expenses NPR ${rupees(sum('EXPENSE'))}, net NPR ${rupees(sum('INCOME') - sum('EXPENSE'))}.`;
    } else {
      reply = 'I can add expenses or income, set budgets, record money lent or borrowed, remind you of bills, ' +
        'and summarise your spending. ' + (text ? `I didn't find an action or an amount in "${text}".` : '');
    }
    return { reply: reply.trim(), suggestedQuestions: ['Show my spending summary', 'Add expense 500 for food', 'Upcoming bills'] };
  },

  '/api/protected/mobile/ai/receipt'(body) {
    const b64 = str(body.base64Image, 'base64Image');
    const declared = typeof body.mimeType === 'string' ? body.mimeType : 'image/jpeg';
    const bytes = Buffer.from(b64, 'base64');
    const kind = bytes.subarray(0, 3).equals(Buffer.from([0xff, 0xd8, 0xff])) ? 'image/jpeg'
      : bytes.subarray(0, 4).equals(Buffer.from([0x89, 0x50, 0x4e, 0x47])) ? 'image/png'
        : bytes.subarray(8, 12).toString('latin1') === 'WEBP' ? 'image/webp' : 'unrecognised data';
    return { merchant: 'Unknown (no OCR in local stand-in)', amount: 0, date: today(), billNo: null, categoryName: 'Others',
      items: [`Received ${bytes.length} bytes, declared ${declared}, looks like ${kind}; nothing was read from it.`],
      confidenceScores: { merchant: 0, amount: 0, date: 0, categoryName: 0 } };
  },
};

// ---------- server ----------
const server = http.createServer((req, res) => {
  const path = new URL(req.url, 'http://local').pathname;
  const chunks = [];
  let size = 0;
  req.on('data', (c) => { size += c.length; if (size <= MAX_BODY) chunks.push(c); });
  req.on('end', () => {
    try {
      if (path.startsWith('/api/protected/')) {
        const m = (req.headers.authorization || '').match(/^Bearer\s+(\S+)$/i);
        const email = m && tokens.get(m[1]);
        if (!email) throw new HttpError(401, 'missing or unknown bearer token');
        req.user = users.get(email);
      }
      const handler = Object.prototype.hasOwnProperty.call(routes, path) ? routes[path] : null;
      if (!handler) throw new HttpError(404, `no route ${path}`);
      if (req.method !== 'POST') throw new HttpError(405, 'use POST');
      if (size > MAX_BODY) throw new HttpError(413, 'body too large');
      let body;
      try { body = JSON.parse(Buffer.concat(chunks).toString('utf8')); } catch { throw new HttpError(400, 'body is not valid JSON'); }
      if (!body || typeof body !== 'object' || Array.isArray(body)) throw new HttpError(400, 'body must be a JSON object');
      send(res, 200, handler(body, req.user));
    } catch (e) {
      if (!(e instanceof HttpError)) console.error(e);
      send(res, e.status || 500, { error: e.status ? e.message : 'internal error' });
    }
  });
});

server.listen(PORT, '127.0.0.1', () => console.log(`backend stand-in listening on http://127.0.0.1:${PORT}`));
