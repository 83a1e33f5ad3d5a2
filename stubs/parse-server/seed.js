// Seed data for the stand-in backend (run by start.sh when the database is empty): the levels,
// politicians with plain placeholder photos (one disabled), and more approved questions than one
// page of the app holds (50), so that paging by approval date is used. It also creates the
// classes the app writes to, and gives _User the fields the app writes and removes on it.
const zlib = require('zlib');
const Parse = require('parse/node');

Parse.initialize('intratables', 'intratables-client', process.env.MASTER_KEY || 'intratables-master');
Parse.serverURL = `http://127.0.0.1:${process.env.PORT || 1337}/parse`;
const master = { useMasterKey: true };

const LEVELS = [['Asesor', 0], ['Concejal', 30], ['Diputado', 60], ['Senador', 100], ['Presidente', 150]];
const POLITICIANS = [
  ['Ana', 'Robles', '#5D6D7E', true],
  ['Bruno', 'Castro', '#2980B9', true],
  ['Carla', 'Medina', '#8E6E53', true],
  ['Diego', 'Ferrer', '#8E44AD', true],
  ['Elena', 'Quiroga', '#D4AC0D', true],
  ['Fabián', 'Ortiz', '#7F8C8D', false],
];
const QUESTIONS = 60;

// A 32x32 PNG of one colour: the placeholder photo.
function png(hex) {
  const [r, g, b] = [1, 3, 5].map((i) => parseInt(hex.substr(i, 2), 16));
  const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(32 * 3, Buffer.from([r, g, b]))]);
  const crcTable = Array.from({ length: 256 }, (_, n) => {
    let c = n;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    return c >>> 0;
  });
  const crc = (buf) => {
    let c = 0xffffffff;
    for (const byte of buf) c = crcTable[(c ^ byte) & 0xff] ^ (c >>> 8);
    return (c ^ 0xffffffff) >>> 0;
  };
  const chunk = (type, data) => {
    const body = Buffer.concat([Buffer.from(type), data]);
    const out = Buffer.alloc(body.length + 8);
    out.writeUInt32BE(data.length, 0);
    body.copy(out, 4);
    out.writeUInt32BE(crc(body), body.length + 4);
    return out;
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(32, 0);
  header.writeUInt32BE(32, 4);
  header.set([8, 2, 0, 0, 0], 8);
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', header),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(32).fill(row)))),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

function publicRead() {
  return new Parse.ACL({ '*': { read: true } });
}

async function createClass(name, fields) {
  const schema = new Parse.Schema(name);
  for (const [field, type, target] of fields) {
    if (type === 'Pointer') schema.addPointer(field, target);
    else schema.addField(field, type);
  }
  await schema.save();
}

(async () => {
  if (await new Parse.Query('Nivel').first(master)) {
    console.log('seed: data already there');
    return;
  }
  for (const [i, [nombre, puntosMin]] of LEVELS.entries()) {
    const nivel = new Parse.Object('Nivel', { nombre, nivel: i + 1, puntosMin });
    nivel.setACL(publicRead());
    await nivel.save(null, master);
  }
  const politicians = [];
  for (const [nombre, apellido, color, habilitado] of POLITICIANS) {
    const foto = new Parse.File(`${apellido.toLowerCase()}.png`, { base64: png(color).toString('base64') }, 'image/png');
    await foto.save(master);
    const candidato = new Parse.Object('Candidato', { nombre, apellido, habilitado, foto });
    candidato.setACL(publicRead());
    politicians.push(await candidato.save(null, master));
  }
  const enabled = politicians.filter((p) => p.get('habilitado'));
  const start = Date.UTC(2024, 0, 1);
  for (let i = 0; i < QUESTIONS; i++) {
    const candidato = enabled[i % enabled.length];
    const pregunta = new Parse.Object('Pregunta', {
      texto: `¿Quién dijo la frase número ${i + 1}?`,
      candidato,
      aprobacion: new Date(start + i * 24 * 3600 * 1000),
    });
    if (i === 0) {
      // A question whose wrong option may not be this other politician.
      pregunta.set('candidatoExcepcion', enabled[1]);
    }
    pregunta.setACL(publicRead());
    await pregunta.save(null, master);
  }
  await createClass('Respuesta', [['candidato', 'Pointer', 'Candidato'], ['pregunta', 'Pointer', 'Pregunta'],
    ['desafio', 'Pointer', 'Desafio'], ['usuario', 'Pointer', '_User'], ['respondioCorrectamente', 'Boolean'], ['timer', 'Number']]);
  await createClass('Desafio', [['ownerUser', 'Pointer', '_User'], ['guestUser', 'Pointer', '_User'],
    ['userNextTurn', 'Pointer', '_User'], ['winnerUser', 'Pointer', '_User'], ['currentTurn', 'Number'],
    ['questionsCount', 'Number'], ['ownerCorrectAnswers', 'Number'], ['guestCorrectAnswers', 'Number'],
    ['expiresAt', 'Date'], ['finishedAt', 'Date']]);
  await createClass('Estadistica', [['usuario', 'Pointer', '_User'], ['candidato', 'Pointer', 'Candidato'],
    ['respuestasCorrectas', 'Number'], ['respuestasIncorrectas', 'Number'], ['respuestasTotales', 'Number'],
    ['porcentajeCorrectas', 'Number']]);
  await createClass('EstadisticaPunto', [['usuario', 'Pointer', '_User'], ['puntos', 'Number']]);
  // parse-server on PostgreSQL fails the Delete of a field that _User's schema lacks.
  await new Parse.Schema('_User').addDate('fechaDesde').addArray('respondidas').update();
  console.log(`seed: ${LEVELS.length} levels, ${politicians.length} politicians, ${QUESTIONS} questions`);
})().catch((e) => {
  console.error(e);
  process.exit(1);
});
