/*
 * Keeps the quiz's client-side game state in a lazily created singleton and sends most server work
 * through ParseManager tasks. Questions are served from a cached page. getNextQuestion picks a
 * random one and drops those whose politician is disabled or already answered. When the page runs
 * out it fetches the next one, using the approval dates fromApprovedDate and toApprovedDate as a
 * cursor kept in the user's 'fechaDesde'. sendQuestionToAnswered records the current question in
 * the user's 'respondidas'. loadEnabledPoliticians must finish before getPoliticiansForQuestion,
 * and loadLevels before getMaxLevel.
 */
package com.valrabex.android.Managers;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GameManager {

    /**
     * Answers offered per question: the question's politician plus POSIBLE_ANSWERS - 1 random
     * others, so with 2 there is one decoy.
     */
    private static final int POSIBLE_ANSWERS = 2;

    private static GameManager instance;

    /**
     * Paging cursor over approval dates: fromApprovedDate is the start passed to getQuestions, and
     * toApprovedDate is the 'aprobacion' of the last question in the current page; a null start
     * means it has not yet been read from the user's 'fechaDesde'.
     */
    private Date toApprovedDate = null, fromApprovedDate = null;

    private List<ParseObject> listPoliticians, listLevels, listQuestions;
    /**
     * Ids of answered questions in the current page, written back to the user's 'respondidas'.
     */
    private List<String> listAnswered;

    /**
     * Last question handed out; sendQuestionToAnswered, saveAnswerFromUser and
     * getPoliticiansForQuestion(null) act on it.
     */
    private ParseObject currentQuestion;

    private GameManager() {
    }

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }

        return instance;
    }

    public Task<ParseObject> loadQuestionbyId(String questionId) {
        return ParseManager.getInstance().getQuestionById(questionId);
    }

    public Task<HashMap<String, Object>> loadDesafio() {
        return ParseManager.getInstance().getDesafio();
    }

    public Task<HashMap<String, Object>> loadPreguntaDesafio(String desafioId) {
        return ParseManager.getInstance().getPreguntaDesafio(desafioId);
    }

    /**
     * Caches the list only on success and returns the same task, so callers receive the list as
     * well.
     */
    public Task<List<ParseObject>> loadEnabledPoliticians() {
        Task<List<ParseObject>> politiciansTask = ParseManager.getInstance().getEnabledPoliticians();
        return politiciansTask.onSuccessTask(new Continuation<List<ParseObject>, Task<List<ParseObject>>>() {
            @Override
            public Task<List<ParseObject>> then(Task<List<ParseObject>> listTask) throws Exception {
                listPoliticians = listTask.getResult();
                return listTask;
            }
        });
    }

    /**
     * Same caching pattern; getLoadedLevels and getMaxLevel read the stored list.
     */
    public Task<List<ParseObject>> loadLevels() {
        Task<List<ParseObject>> levelsTask = ParseManager.getInstance().getLevels();

        return levelsTask.onSuccessTask(new Continuation<List<ParseObject>, Task<List<ParseObject>>>() {
            @Override
            public Task<List<ParseObject>> then(Task<List<ParseObject>> listTask) throws Exception {
                listLevels = listTask.getResult();
                return listTask;
            }
        });

    }

    public List<ParseObject> getLoadedLevels() {
        return listLevels;
    }

    /**
     * Removes at most one page entry per answered id, matched case-insensitively; for example page
     * [A, B, C] with answered [B] leaves [A, C]. A null answered list becomes an empty one so
     * later adds work.
     */
    private void removeAnsweredFromQuestions() {
        Iterator<ParseObject> iterator;
        ParseObject aux;
        if (listAnswered != null) {

            for (String id : listAnswered) {
                iterator = listQuestions.iterator();
                while (iterator.hasNext()) {
                    aux = iterator.next();
                    if (aux.getObjectId().equalsIgnoreCase(id)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        } else {
            listAnswered = new ArrayList<>();
        }
    }

    /**
     * Serves from the cached page when it has entries; otherwise loads a page from the server and
     * calls itself again to serve from it.
     */
    public Task<ParseObject> getNextQuestion() {

        if (listQuestions != null && listQuestions.size() > 0) {
            currentQuestion = getRandomItem(listQuestions);
            // Questions whose 'candidato' is not 'habilitado' are dropped from the page and
            // another is drawn.
            while (currentQuestion != null &&
                    !currentQuestion.getParseObject("candidato").getBoolean("habilitado") &&
                    listQuestions.size() > 0) {
                Log.d("RemovedQuestion", String.valueOf(listQuestions.remove(currentQuestion)));
                if (listQuestions.size() == 0) {
                    // The page is now empty, so the recursive call falls through to the server
                    // load, which starts after this page instead of fetching it again.
                    fromApprovedDate = toApprovedDate;
                    return getNextQuestion();
                }
                currentQuestion = getRandomItem(listQuestions);
            }

            // Wraps the pick in an already completed task so both paths return the same type.
            final Task<ParseObject>.TaskCompletionSource ownTask = Task.create();
            ownTask.setResult(currentQuestion);
            return ownTask.getTask();
        }

        // First load of a session: the start date comes from the user's 'fechaDesde'. For an
        // anonymous user the server copy is fetched with a blocking find, and its 'fechaDesde' and
        // 'respondidas' are copied onto the local user; a ParseException is only printed and the
        // local values are used.
        if (fromApprovedDate == null) {
            ParseUser user = ParseUser.getCurrentUser();

            if (ParseAnonymousUtils.isLinked(user)) {
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                query.whereEqualTo("objectId", user.getObjectId());
                query.setLimit(1);
                try {
                    ParseUser aux = query.find().get(0);
                    Date auxDate = aux.getDate("fechaDesde");
                    if (auxDate != null) {
                        user.put("fechaDesde", auxDate);
                    }
                    List<String> answersAux = aux.getList("respondidas");
                    if (answersAux != null) {
                        user.put("respondidas", answersAux);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            fromApprovedDate = user.getDate("fechaDesde");

        }

        // Starts from fromApprovedDate, which may still be null if the user has no 'fechaDesde'.
        Task<List<ParseObject>> taskMoreQuestions = ParseManager.getInstance().getQuestions(fromApprovedDate, null);

        return taskMoreQuestions.onSuccessTask(new Continuation<List<ParseObject>, Task<ParseObject>>() {
            @Override
            public Task<ParseObject> then(Task<List<ParseObject>> task) throws Exception {
                listQuestions = task.getResult();
                // An empty page means nothing is left past the cursor: state is cleared and user
                // data is reset through ParseManager, so the call below starts again from the
                // user's 'fechaDesde'.
                if (listQuestions.size() == 0) {
                    clear();

                    ParseManager.getInstance().resetUserData();

                } else {
                    // The last question's approval date marks this page's end, which becomes the
                    // next page's start once the page is used up.
                    toApprovedDate = listQuestions.get(listQuestions.size() - 1).getDate("aprobacion");
                    // Answered ids stored on the user filter the page before anything is served.
                    listAnswered = ParseUser.getCurrentUser().getList("respondidas");
                    removeAnsweredFromQuestions();

                }
                return getNextQuestion();
            }
        });

    }

    /**
     * Needs a prior getNextQuestion with a loaded page, since it uses currentQuestion and
     * listAnswered. It records the answer and removes the question from the page. When the page
     * empties, 'fechaDesde' and fromApprovedDate take toApprovedDate and the answered list
     * restarts empty, since its ids belong to the finished page. The user is then saved through
     * ParseManager.
     */
    public Task<Void> sendQuestionToAnswered() {
        listAnswered.add(currentQuestion.getObjectId());
        listQuestions.remove(currentQuestion);

        ParseUser user = ParseUser.getCurrentUser();

        if (listQuestions.size() == 0) {
            user.put("fechaDesde", toApprovedDate);
            // The Calendar round trip yields a separate Date with the same millisecond value.
            Calendar c = Calendar.getInstance();
            c.setTime(toApprovedDate);
            fromApprovedDate = new Date(c.getTimeInMillis());
            listAnswered = new ArrayList<>();
        }

        user.put("respondidas", listAnswered);

        return ParseManager.getInstance().saveUserCacheData();
    }

    /**
     * Uniform index in 0..size-1 from a new Random on each call; an empty list makes nextInt throw
     * IllegalArgumentException.
     */
    public ParseObject getRandomItem(List<ParseObject> list) {
        Random rand = new Random();
        return list.get(rand.nextInt(list.size()));
    }


    public Task<ParseObject> loadChallenge(String chalengeId) {
        return ParseManager.getInstance().getChallenge(chalengeId);
    }

    /**
     * A null argument falls back to currentQuestion. Random enabled politicians other than the
     * question's 'candidato' and 'candidatoExcepcion' are drawn until POSIBLE_ANSWERS - 1 distinct
     * ones are held, with repeats absorbed by the set; the correct one is added last. The loop
     * ends only if listPoliticians holds enough eligible entries. The returned order follows the
     * HashSet, so the correct answer's position is not fixed.
     */
    public List<ParseObject> getPoliticiansForQuestion(ParseObject currentQuestion) {
        if (currentQuestion == null)
            currentQuestion = this.currentQuestion;
        Set<ParseObject> auxSet = new HashSet<>();
        ParseObject questionPolitician = currentQuestion.getParseObject("candidato");
        ParseObject exception = currentQuestion.getParseObject("candidatoExcepcion");
        ParseObject auxCand;
        String exceptionId = null;
        if (exception != null) {
            exceptionId = exception.getObjectId();
        }
        while (auxSet.size() < POSIBLE_ANSWERS - 1) {
            auxCand = getRandomItem(listPoliticians);
            if (!auxCand.getObjectId().equals(questionPolitician.getObjectId()) && !auxCand.getObjectId().equals(exceptionId)
                    && auxCand.getBoolean("habilitado")) {
                auxSet.add(auxCand);
            }
        }

        auxSet.add(questionPolitician);

        List<ParseObject> list = new ArrayList<>();
        list.addAll(auxSet);
        return list;
    }

    public Task<Void> saveAnswerFromUserChallenge(boolean isAnswerCorrect, long scoreValue, ParseObject currentChallenge, ParseObject currentQuestion) {
        return ParseManager.getInstance().saveAnswerFromUserChallenge(isAnswerCorrect, scoreValue, currentChallenge, currentQuestion);
    }

    /**
     * Saves against currentQuestion, so it must follow getNextQuestion or getQuestionExtraFrom.
     */
    public Task<Void> saveAnswerFromUser(boolean isAnswerCorrect, long scoreValue) {
        return ParseManager.getInstance().saveAnswerFromUser(isAnswerCorrect, currentQuestion, scoreValue);
    }

    public Task<Void> saveSuggestedQuestion(ParseObject suggestedQuestion) {
        return ParseManager.getInstance().saveSuggestedQuestion(suggestedQuestion);
    }

    /**
     * Result array: [0] the statistics sorted by sortStatisticsParseObjects, [1] the refreshed
     * user's 'puntos', [2] its 'nivel' object. Both continuations fill the shared array, and a
     * failure at either step skips the rest. The cached listPoliticians is what gets passed to
     * ParseManager.
     */
    public Task<Object[]> getStatistics() {
        final Object listObjects[] = new Object[3];

        Task<List<ParseObject>> statisticsTask = ParseManager.getInstance().getStatistics(listPoliticians);
        return statisticsTask.onSuccessTask(new Continuation<List<ParseObject>, Task<ParseUser>>() {
            @Override
            public Task<ParseUser> then(Task<List<ParseObject>> task) throws Exception {
                List<ParseObject> parseObjects = task.getResult();
                sortStatisticsParseObjects(parseObjects);

                listObjects[0] = parseObjects;
                return ParseManager.getInstance().getRefreshedUser();
            }
        }).onSuccessTask(new Continuation<ParseUser, Task<Object[]>>() {
            @Override
            public Task<Object[]> then(Task<ParseUser> task) throws Exception {
                ParseUser user = task.getResult();

                listObjects[1] = user.getInt("puntos");
                listObjects[2] = user.get("nivel");

                final Task<Object[]>.TaskCompletionSource ownTask = Task.create();
                ownTask.setResult(listObjects);
                return ownTask.getTask();
            }
        });
    }

    /**
     * Orders by 'porcentajeCorrectas' descending, then 'respuestasCorrectas' descending, then
     * 'respuestasIncorrectas' ascending; for example (80%, 8, 1) comes before (80%, 8, 2), and
     * (90%, 1, 9) comes before both.
     */
    private void sortStatisticsParseObjects(List<ParseObject> list) {

        Collections.sort(list, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject lhs, ParseObject rhs) {
                int cmp = Double.compare(lhs.getDouble("porcentajeCorrectas"), rhs.getDouble("porcentajeCorrectas"));
                if (cmp != 0) {
                    cmp = -cmp;
                } else {
                    cmp = lhs.getInt("respuestasCorrectas") - rhs.getInt("respuestasCorrectas");
                    if (cmp != 0) {
                        cmp = -cmp;
                    } else {
                        cmp = lhs.getInt("respuestasIncorrectas") - rhs.getInt("respuestasIncorrectas");
                    }
                }

                return cmp;
            }
        });

    }

    public List<ParseObject> getListPoliticians() {
        return listPoliticians;
    }

    public Task<Void> updateUser(String nickname) {
        return ParseManager.getInstance().updateUser(nickname);
    }

    /**
     * Resets paging and page state only; the cached politicians and levels are kept.
     */
    public void clear() {
        toApprovedDate = null;
        fromApprovedDate = null;
        listQuestions = null;
        listAnswered = null;
        currentQuestion = null;
    }


    /**
     * Shuffles the caller's list in place. A question from the cached page is used if one matches.
     * Otherwise questions for the first politician after the shuffle are fetched and one is picked
     * at random; a failed fetch, or one that finds none, fails the task. The chosen question stays
     * in the page.
     */
    public Task<ParseObject> getQuestionExtraFrom(List<ParseObject> listPoliticians) {
        final Task<ParseObject>.TaskCompletionSource ownTask = Task.create();
        // The parameter shadows the field, so the shuffle and the lookups use the caller's list,
        // not the cached politicians.
        Collections.shuffle(listPoliticians);
        if (listQuestions != null && listQuestions.size() > 0) {
            currentQuestion = getFirstQuestionFrom(listPoliticians);
            if (currentQuestion != null) {
                ownTask.setResult(currentQuestion);
            }
        }
        // An unset completion source reports a null result, which is how a cache miss is detected
        // here.
        if (ownTask.getTask().getResult() == null) {
            Task<List<ParseObject>> taskQuestions = ParseManager.getInstance().getQuestions(null, listPoliticians.get(0));
            // continueWith runs on failure too, so the fault branch is reachable; the result read
            // first is only used after the fault check.
            taskQuestions.continueWith(new Continuation<List<ParseObject>, Object>() {
                @Override
                public Object then(Task<List<ParseObject>> listTask) throws Exception {
                    List<ParseObject> politicianQuestions = listTask.getResult();
                    if (listTask.isFaulted()) {
                        ownTask.setError(listTask.getError());
                    } else if (politicianQuestions.isEmpty()) {
                        ownTask.setError(new ParseException(ParseException.OBJECT_NOT_FOUND, "No questions for this politician"));
                    } else {
                        currentQuestion = getRandomItem(politicianQuestions);
                        ownTask.setResult(currentQuestion);
                    }
                    return listTask;
                }
            });
        }
        return ownTask.getTask();
    }

    /**
     * Scans the page in order and returns the first question whose 'candidato' id matches any
     * given politician, or null; the cost is page size times list size.
     */
    private ParseObject getFirstQuestionFrom(List<ParseObject> listPoliticians) {

        ParseObject questionPolitician;
        for (int i = 0; i < listQuestions.size(); i++) {
            questionPolitician = listQuestions.get(i).getParseObject("candidato");
            for (ParseObject politician : listPoliticians) {
                if (politician.getObjectId().equals(questionPolitician.getObjectId())) {
                    return listQuestions.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Refreshes the user, then yields the name of its 'nivel'; a missing level or name fails the
     * task with 'Error fetching nivel'.
     */
    public Task<String> getUserLevel() {
        return ParseManager.getInstance().getRefreshedUser().continueWithTask(new Continuation<ParseUser, Task<String>>() {
            @Override
            public Task<String> then(Task<ParseUser> task) throws Exception {
                final Task<String>.TaskCompletionSource successful = Task.create();
                ParseUser user = task.getResult();
                ParseObject nivel = (ParseObject) user.get("nivel");

                String lvl = nivel != null ? nivel.getString("nombre") : null;
                if (nivel != null && lvl != null) {
                    successful.setResult(lvl);
                } else {
                    successful.setError(new Exception("Error fetching nivel"));
                }

                return successful.getTask();
            }
        });
    }

    public Task<ParseObject> getUserScore() {
        return ParseManager.getInstance().getScoreFrom(ParseUser.getCurrentUser());
    }

    //TODO revisar si hay seguridad de que no vaya a venir vacía la lista de niveles
    public String getMaxLevel() {
        return listLevels.get(listLevels.size() - 1).getString("nombre");
    }

    /**
     * Yields two lists: [0] the user's current challenges grouped by sortCurrentChallenges, [1]
     * challenges from getChallengesFromUser given a date seven days back. The second request
     * starts only after the first succeeds.
     */
    public Task<List<List<ParseObject>>> getUserChallenges() {

        final List<List<ParseObject>> results = new ArrayList<>();

        return ParseManager.getInstance().getChallengesFromUser(null)
                .onSuccessTask(new Continuation<List<ParseObject>, Task<List<ParseObject>>>() {
                    @Override
                    public Task<List<ParseObject>> then(Task<List<ParseObject>> task) throws Exception {
                        results.add(sortCurrentChallenges(task.getResult()));
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                        return ParseManager.getInstance().getChallengesFromUser(calendar.getTime());

                    }
                }).onSuccessTask(new Continuation<List<ParseObject>, Task<List<List<ParseObject>>>>() {
                    @Override
                    public Task<List<List<ParseObject>>> then(Task<List<ParseObject>> task) throws Exception {
                        results.add(task.getResult());
                        final Task<List<List<ParseObject>>>.TaskCompletionSource ownTask = Task.create();
                        ownTask.setResult(results);
                        return ownTask.getTask();
                    }
                });
    }

    /**
     * Groups challenges and keeps input order within each group: first those with a guest where
     * the current user moves next, then those with a guest waiting on the other side, then those
     * without a guest. For example [no guest X, rival turn Y, your turn Z] becomes [Z, Y, X].
     */
    private List<ParseObject> sortCurrentChallenges(List<ParseObject> results) {

        List<ParseObject> yourTurnChallenges = new ArrayList<>(), rivalTurnChallenges = new ArrayList<>(), noRivalChallenges = new ArrayList<>();

        for (ParseObject challenge : results) {
            ParseUser user = challenge.getParseUser("userNextTurn");
            ParseUser guestUser = challenge.getParseUser("guestUser");

            if (guestUser != null) {
                if (user.getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                    yourTurnChallenges.add(challenge);
                } else {
                    rivalTurnChallenges.add(challenge);
                }
            } else {
                noRivalChallenges.add(challenge);
            }
        }

        List<ParseObject> result = new ArrayList<>();
        result.addAll(yourTurnChallenges);
        result.addAll(rivalTurnChallenges);
        result.addAll(noRivalChallenges);

        return result;
    }

    public Task<Void> matchUserToInstallation() {
        return ParseManager.getInstance().matchUserToInstallation();
    }

    public Task<Void> unmatchUserToInstallation() {
        return ParseManager.getInstance().unmatchUserToInstallation();
    }
}
