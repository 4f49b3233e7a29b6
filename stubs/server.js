// Stand-in for the outside hosts of the engine's tests: a Frappe site (in-memory documents, the
// /api/method/ endpoints that common.pages calls), the GitLab API v4 and the Zephyr Scale API v2.
// Node.js with no packages. Users, GitLab projects and pipelines come from seed.json beside it.
// Usage: node stubs/server.js [port]   (else env PORT, else 8000)
const http = require('http');
const crypto = require('crypto');
const seed = require('./seed.json');

const port = Number(process.argv[2] || process.env.PORT || 8000);
const store = {}; // doctype -> name -> document
const sessions = {}; // sid -> user
const zephyr = {folders: [], testcycles: [], testexecutions: []};
let seq = 0;

function fail(status, excType, message) {
  throw Object.assign(new Error(message), {status, excType});
}

// Frappe takes documents, filters and field lists as JSON text or, in a JSON body, as JSON.
function json(value) {
  if (typeof value !== 'string') return value;
  try { return JSON.parse(value); } catch (e) { return value; }
}

const table = (doctype) => store[doctype] || (store[doctype] = {});

function find(doctype, name) {
  const doc = table(doctype)[name];
  if (!doc) fail(404, 'DoesNotExistError', `${doctype} ${name} not found`);
  return doc;
}

const operators = {
  '=': (a, b) => a == b, '!=': (a, b) => a != b, '>': (a, b) => a > b, '<': (a, b) => a < b,
  '>=': (a, b) => a >= b, '<=': (a, b) => a <= b, 'in': (a, b) => [].concat(b).includes(a),
  'not in': (a, b) => ![].concat(b).includes(a),
  'like': (a, b) => new RegExp('^' + String(b).replace(/[.*+?^${}()|[\]\\]/g, '\\$&').replace(/%/g, '.*') + '$', 'i').test(a ?? ''),
};

// Filters as a dict {field: value | [op, value]} or a list of [field, op, value] / [doctype, field, op, value].
function query(doctype, filters) {
  filters = json(filters) || {};
  const conditions = Array.isArray(filters)
    ? filters.map((f) => (f.length === 4 ? f.slice(1) : f))
    : Object.entries(filters).map(([field, v]) => (Array.isArray(v) ? [field, ...v] : [field, '=', v]));
  return Object.values(table(doctype)).filter((doc) =>
    conditions.every(([field, op, value]) => (operators[String(op).toLowerCase()] || operators['='])(doc[field], value)));
}

function pick(doc, fields) {
  fields = [].concat(json(fields) || ['name']).map((f) => f.replace(/.*\./, '').replace(/`/g, ''));
  return fields.includes('*') ? doc : Object.fromEntries(fields.map((f) => [f, doc[f]]));
}

function stamp(doc, user) {
  const now = new Date().toISOString();
  for (const rows of Object.values(doc).filter((v) => Array.isArray(v) && v.every((r) => r && typeof r === 'object'))) {
    rows.forEach((row, i) => Object.assign(row, {name: row.name || crypto.randomUUID().slice(0, 10), parent: doc.name, idx: i + 1}));
  }
  return Object.assign(doc, {modified: now, modified_by: user});
}

function insert(doc, user) {
  doc = {...json(doc)};
  delete doc.__islocal;
  if (!doc.doctype) fail(417, 'ValidationError', 'doctype is missing');
  doc.name = doc.name || `${doc.doctype.toUpperCase().replace(/\W+/g, '-')}-${String(++seq).padStart(5, '0')}`;
  if (table(doc.doctype)[doc.name]) fail(409, 'DuplicateEntryError', `${doc.doctype} ${doc.name} already exists`);
  Object.assign(doc, {owner: user, creation: new Date().toISOString(), docstatus: 0});
  return (table(doc.doctype)[doc.name] = stamp(doc, user));
}

// Save and Submit insert a new document or change a draft; Update changes a saved one; Cancel
// cancels a submitted one. docstatus: 0 draft, 1 submitted, 2 cancelled.
function savedocs({doc, action}, user) {
  doc = json(doc);
  const stored = doc.name && table(doc.doctype)[doc.name];
  if (!['Save', 'Submit', 'Update', 'Cancel'].includes(action)) fail(417, 'ValidationError', `Unknown action ${action}`);
  if (!stored && (action === 'Update' || action === 'Cancel')) find(doc.doctype, doc.name);
  if (stored && stored.docstatus !== {Save: 0, Submit: 0, Update: stored.docstatus, Cancel: 1}[action]) {
    fail(417, 'ValidationError', `Cannot ${action} ${doc.doctype} ${doc.name} with docstatus ${stored.docstatus}`);
  }
  const saved = stored ? stamp(Object.assign(stored, doc), user) : insert(doc, user);
  saved.docstatus = {Submit: 1, Cancel: 2}[action] ?? saved.docstatus;
  return {docs: [saved]};
}

// Transitions come from the stored Workflow of the document type.
function applyWorkflow({doc, action}, user) {
  doc = json(doc);
  const stored = find(doc.doctype, doc.name);
  const workflow = query('Workflow', {document_type: doc.doctype})[0];
  if (!workflow) fail(417, 'WorkflowTransitionError', `No workflow for ${doc.doctype}`);
  const field = workflow.workflow_state_field || 'workflow_state';
  const state = stored[field] || (workflow.states || [])[0]?.state;
  const transition = (workflow.transitions || []).find((t) => t.state === state && t.action === action);
  if (!transition) fail(417, 'WorkflowTransitionError', `Not a valid Workflow Action ${action} from ${state}`);
  stored[field] = transition.next_state;
  const next = (workflow.states || []).find((s) => s.state === transition.next_state);
  if (next && next.doc_status !== undefined) stored.docstatus = Number(next.doc_status);
  return {message: stamp(stored, user)};
}

const title = (snake) => snake.split('_').map((w) => w[0].toUpperCase() + w.slice(1)).join(' ');

// method "...doctype.purchase_receipt.purchase_receipt.make_purchase_invoice": the source is a
// Purchase Receipt, the new document a Purchase Invoice with its fields and items.
function makeMappedDoc({method, source_name}) {
  const parts = method.split('.');
  const source = find(title(parts[parts.length - 2]), source_name);
  const {name, owner, creation, modified, modified_by, docstatus, workflow_state, ...fields} = source;
  const items = (source.items || []).map(({name, parent, idx, ...row}) => row);
  return {message: {...fields, items, doctype: title(parts[parts.length - 1].replace(/^make_/, '')), __islocal: 1}};
}

function setValue({doctype, name, fieldname, value}, user) {
  const values = value ? {[fieldname]: value} : json(fieldname);
  return {message: stamp(Object.assign(find(doctype, name), typeof values === 'object' ? values : {[fieldname]: ''}), user)};
}

function getDoctype({doctype}) {
  const docs = Object.values(table(doctype));
  if (!docs.length) fail(404, 'DoesNotExistError', `DocType ${doctype} not found`);
  const fields = [...new Set(docs.flatMap(Object.keys))].map((fieldname) => ({fieldname}));
  return {docs: [{doctype: 'DocType', name: doctype, fields}]};
}

const frappe = {
  'frappe.auth.get_logged_user': (p, user) => ({message: user}),
  'frappe.client.get': ({doctype, name, filters}) => ({
    message: name ? find(doctype, name) : query(doctype, filters)[0] || fail(404, 'DoesNotExistError', `${doctype} not found`),
  }),
  'frappe.client.get_list': ({doctype, filters, fields, limit_page_length}) => ({
    message: query(doctype, filters).slice(0, Number(limit_page_length) || undefined).map((d) => pick(d, fields)),
  }),
  'frappe.client.get_value': ({doctype, filters, fieldname}) => {
    filters = json(filters);
    const doc = typeof filters === 'string' ? table(doctype)[filters] : query(doctype, filters)[0];
    return doc ? {message: pick(doc, fieldname)} : {};
  },
  'frappe.client.set_value': setValue,
  'frappe.client.insert': ({doc}, user) => ({message: insert(doc, user)}),
  'frappe.client.delete': ({doctype, name}) => {
    find(doctype, name);
    delete table(doctype)[name];
    return {message: null};
  },
  'frappe.desk.form.save.savedocs': savedocs,
  'frappe.desk.form.save.cancel': ({doctype, name}, user) => savedocs({doc: find(doctype, name), action: 'Cancel'}, user),
  'frappe.model.workflow.apply_workflow': applyWorkflow,
  'frappe.model.mapper.make_mapped_doc': makeMappedDoc,
  'frappe.desk.form.load.getdoctype': getDoctype,
  'frappe.desk.reportview.get': ({doctype, fields, filters}) => {
    const keys = Object.keys(pick({}, fields));
    return {message: {keys, values: query(doctype, filters).map((d) => keys.map((k) => d[k]))}};
  },
  // The app's own methods are not here: the document is found and returned as it is.
  run_doc_method: ({docs, dt, dn}) => ({docs: [docs ? json(docs) : find(dt, dn)], message: null}),
};

function login({usr, pwd}, res) {
  const user = seed.users.find((u) => u.name === usr);
  if (!user || user.password !== pwd) fail(401, 'AuthenticationError', 'Incorrect password');
  const sid = crypto.randomBytes(16).toString('hex');
  sessions[sid] = user.name;
  res.setHeader('Set-Cookie', `sid=${sid}; Path=/; HttpOnly`);
  return {message: 'Logged In', full_name: user.name};
}

function sessionUser(headers) {
  const sid = /(?:^|;\s*)sid=([^;]+)/.exec(headers.cookie || '');
  if (sid && sessions[sid[1]]) return sessions[sid[1]];
  const token = /^token ([^:]+):(.+)$/.exec(headers.authorization || '');
  const user = token && seed.users.find((u) => u.api_key === token[1] && u.api_secret === token[2]);
  return user ? user.name : fail(403, 'PermissionError', 'Not permitted');
}

function gitlab(path, query, headers) {
  if (headers['private-token'] !== seed.gitlab.token) fail(401, 'Unauthorized', '401 Unauthorized');
  const pipelines = /^\/api\/v4\/projects\/(\d+)\/pipelines$/.exec(path);
  if (pipelines) return [...(seed.gitlab.pipelines[pipelines[1]] || [])].sort((a, b) => b.id - a.id);
  if (path === '/api/v4/projects') {
    const search = query.search || '';
    return seed.gitlab.projects.filter((p) => p.name.includes(search) || p.path.includes(search));
  }
  fail(404, 'NotFound', '404 Not Found');
}

function zephyrApi(method, resource, body, headers, res) {
  if (headers.authorization !== `Bearer ${seed.zephyr.token}`) fail(401, 'Unauthorized', 'Unauthorized');
  const list = zephyr[resource] || fail(404, 'NotFound', 'Not Found');
  if (method === 'GET') return {total: list.length, values: list};
  const id = list.length + 1;
  const item = {id, ...body, ...(resource === 'testcycles' ? {key: `${body.projectKey}-R${id}`} : {})};
  list.push(item);
  res.statusCode = 201;
  return {id, key: item.key, self: `/v2/${resource}/${id}`};
}

function readBody(req) {
  return new Promise((resolve) => {
    let text = '';
    req.on('data', (chunk) => (text += chunk));
    req.on('end', () => {
      const type = req.headers['content-type'] || '';
      if (!type.includes('json')) resolve(Object.fromEntries(new URLSearchParams(text)));
      else resolve(typeof json(text) === 'object' ? json(text) : {});
    });
  });
}

http.createServer(async (req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const query = Object.fromEntries(url.searchParams);
  let result;
  try {
    const params = {...query, ...(await readBody(req))};
    const method = /^\/api\/method\/(.+)$/.exec(url.pathname);
    const zephyrPath = /^\/v2\/(\w+)$/.exec(url.pathname);
    if (method && method[1] === 'login') result = login(params, res);
    else if (method) {
      const handler = frappe[method[1]] || fail(404, 'DoesNotExistError', `Method ${method[1]} not found`);
      result = handler(params, sessionUser(req.headers));
    } else if (url.pathname.startsWith('/api/v4/')) result = gitlab(url.pathname, query, req.headers);
    else if (zephyrPath) result = zephyrApi(req.method, zephyrPath[1], params, req.headers, res);
    else fail(404, 'NotFound', `${url.pathname} not found`);
  } catch (e) {
    res.statusCode = e.status || 500;
    result = {exc_type: e.excType || 'Exception', exception: e.message};
  }
  res.setHeader('Content-Type', 'application/json');
  res.end(JSON.stringify(result));
}).listen(port, () => console.log(`stand-in listening on ${port}`));
