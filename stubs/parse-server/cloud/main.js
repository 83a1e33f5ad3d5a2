// Cloud code stand-in for the game's own server: only what the app calls or reads.
// - createAssignDesafio / getNextQuestionDesafio: challenges between two players.
// - after a Respuesta is saved: the player's Estadistica row for that politician, points, level
//   and EstadisticaPunto, and for a challenge answer the scores, the turn and the end.

const POINTS_PER_RIGHT_ANSWER = 10;
const CHALLENGE_ROUNDS = 3;
const CHALLENGE_DAYS = 2;
const master = { useMasterKey: true };

function sameUser(a, b) {
  return !!a && !!b && a.id === b.id;
}

function notYourTurn() {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'No es tu turno.');
}

Parse.Cloud.define('createAssignDesafio', async (req) => {
  const user = Parse.User.createWithoutData(req.params.userId);
  const open = await new Parse.Query('Desafio')
    .doesNotExist('guestUser')
    .doesNotExist('finishedAt')
    .notEqualTo('ownerUser', user)
    .ascending('createdAt')
    .first(master);
  if (open) {
    // The guest joins and has the first turn of its own.
    open.set('guestUser', user);
    open.set('userNextTurn', user);
    await open.save(null, master);
    return { desafio: open.id };
  }
  const desafio = new Parse.Object('Desafio');
  desafio.set({
    ownerUser: user,
    userNextTurn: user,
    currentTurn: 0,
    questionsCount: CHALLENGE_ROUNDS,
    ownerCorrectAnswers: 0,
    guestCorrectAnswers: 0,
    expiresAt: new Date(Date.now() + CHALLENGE_DAYS * 24 * 3600 * 1000),
  });
  await desafio.save(null, master);
  return { desafio: desafio.id };
});

Parse.Cloud.define('getNextQuestionDesafio', async (req) => {
  const desafio = await new Parse.Query('Desafio').get(req.params.desafioId, master);
  const next = desafio.get('userNextTurn');
  if (desafio.get('finishedAt') || !next || next.id !== req.params.userId) {
    notYourTurn();
  }
  const questions = await new Parse.Query('Pregunta').exists('aprobacion').doesNotExist('baja').limit(1000).find(master);
  return { questionId: questions[Math.floor(Math.random() * questions.length)].id };
});

// Answers arrive close together: their counters are updated one answer at a time.
let pending = Promise.resolve();
function oneAtATime(work) {
  const run = pending.then(work);
  pending = run.catch(() => {});
  return run;
}

Parse.Cloud.afterSave('Respuesta', (req) => oneAtATime(async () => {
  const respuesta = req.object;
  if (req.original) {
    return;
  }
  const user = await new Parse.Query(Parse.User).get(respuesta.get('usuario').id, master);
  const right = respuesta.get('respondioCorrectamente') === true;
  await countAnswer(user, respuesta.get('candidato'), right);
  await addPoints(user, right);
  if (respuesta.get('desafio')) {
    await moveChallenge(respuesta.get('desafio'), user, right);
  }
}));

async function countAnswer(user, candidato, right) {
  let row = await new Parse.Query('Estadistica').equalTo('usuario', user).equalTo('candidato', candidato).first(master);
  if (!row) {
    row = new Parse.Object('Estadistica');
    row.set({ usuario: user, candidato, respuestasCorrectas: 0, respuestasIncorrectas: 0, respuestasTotales: 0 });
    row.setACL(new Parse.ACL({ '*': { read: true } }));
  }
  row.increment(right ? 'respuestasCorrectas' : 'respuestasIncorrectas');
  row.increment('respuestasTotales');
  row.set('porcentajeCorrectas', row.get('respuestasCorrectas') / row.get('respuestasTotales'));
  await row.save(null, master);
}

async function addPoints(user, right) {
  const puntos = (user.get('puntos') || 0) + (right ? POINTS_PER_RIGHT_ANSWER : 0);
  const nivel = await new Parse.Query('Nivel').lessThanOrEqualTo('puntosMin', puntos).descending('puntosMin').first(master);
  user.set('puntos', puntos);
  if (nivel) {
    user.set('nivel', nivel);
  }
  await user.save(null, master);

  let score = await new Parse.Query('EstadisticaPunto').equalTo('usuario', user).first(master);
  if (!score) {
    score = new Parse.Object('EstadisticaPunto');
    score.set('usuario', user);
    score.setACL(new Parse.ACL({ '*': { read: true } }));
  }
  score.set('puntos', puntos);
  await score.save(null, master);
}

// The owner answers first in each round, the guest second; the guest's answer ends the round.
async function moveChallenge(pointer, user, right) {
  const desafio = await new Parse.Query('Desafio').get(pointer.id, master);
  if (desafio.get('finishedAt')) {
    return;
  }
  const owner = desafio.get('ownerUser');
  const guest = desafio.get('guestUser');
  if (sameUser(owner, user)) {
    if (right) desafio.increment('ownerCorrectAnswers');
    if (guest) desafio.set('userNextTurn', guest);
    else desafio.unset('userNextTurn');
  } else if (sameUser(guest, user)) {
    if (right) desafio.increment('guestCorrectAnswers');
    desafio.increment('currentTurn');
    desafio.set('userNextTurn', owner);
  } else {
    return;
  }
  if (desafio.get('currentTurn') >= desafio.get('questionsCount')) {
    const ownerRight = desafio.get('ownerCorrectAnswers');
    const guestRight = desafio.get('guestCorrectAnswers');
    desafio.set('finishedAt', new Date());
    desafio.unset('userNextTurn');
    if (ownerRight !== guestRight) {
      desafio.set('winnerUser', ownerRight > guestRight ? owner : guest);
    }
  }
  await desafio.save(null, master);
}
