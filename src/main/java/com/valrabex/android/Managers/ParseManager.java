/*
 * Wraps the Parse SDK for the app's quiz features, with no state of its own beyond the shared
 * instance. It sets up Parse, Facebook and Twitter, then queries challenges (Desafio), questions
 * (Pregunta), candidates, levels, statistics and scores. It also saves answers and suggested
 * questions with a shared ACL, calls two cloud functions and links the current user to this
 * device's installation. Most methods return a bolts Task that callers chain on. Nearly all of
 * them read ParseUser.getCurrentUser(), so they need initialize to have run and a user to be
 * signed in.
 */
package com.valrabex.android.Managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bolts.Task;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.valrabex.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParseManager {

    /**
     * Passed to ParseTwitterUtils.initialize in initialize; these two constants are not read
     * anywhere else.
     */
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Created lazily by getInstance on its first call and then reused for the life of the process.
     */
    private static ParseManager instance = null;
    /**
     * Role given write access in each ACL built in this class, next to public read and write
     * access for the author.
     */
    private static final String ROLE_ADMINISTRATORS = "Administrators";

    private ParseManager() {}

    public static ParseManager getInstance() {
       if (instance == null) {
          instance = new ParseManager();
       }
       return instance;
    }

    /**
     * The server URL, application id and client key are resources, so the app can be pointed at
     * another server without code changes.
     */
    public void initialize(Context context) {
       // Parse is configured before the Facebook and Twitter helpers are set up, and before any
       // other method here issues a request.
       Parse.initialize(new Parse.Configuration.Builder(context)
               .applicationId(context.getString(R.string.parse_app_id))
               .clientKey(context.getString(R.string.parse_client_key))
               .server(context.getString(R.string.parse_server_url))
               .build());
       ParseFacebookUtils.initialize(context);
       ParseTwitterUtils.initialize(CONSUMER_KEY, CONSUMER_SECRET);
    }

    /**
     * Includes all four user pointers, and both players' levels, so callers can read their fields
     * without another fetch. If no row matches, the task fails rather than yielding null.
     */
    public Task<ParseObject> getChallenge(String desafioID) {
       ParseQuery<ParseObject> query = ParseQuery.getQuery("Desafio");
       query.whereEqualTo("objectId", desafioID);
       query.include("ownerUser");
       query.include("guestUser");
       query.include("userNextTurn");
       query.include("winnerUser");
       // The challenge screen shows both players' level names.
       query.include("ownerUser.nivel");
       query.include("guestUser.nivel");
       return query.getFirstInBackground();
    }

    /**
     * Returns questions that have been approved (aprobacion is set) and are not withdrawn (baja is
     * absent), oldest approval first. fechaDesde works as a cursor: only rows approved strictly
     * after it match. So passing the last row's aprobacion fetches the next batch without repeats.
     * The limit is 50, or 100 when a politician is given. For example, a null date with a
     * politician returns up to 100 of that politician's questions, starting from the earliest
     * approval.
     */
    public Task<List<ParseObject>> getQuestions(Date fechaDesde, ParseObject politician) {
       ParseQuery<ParseObject> query = ParseQuery.getQuery("Pregunta");
       query.setLimit(50);
       query.include("candidato");
       query.include("usuario");
       query.whereExists("aprobacion");
       query.whereDoesNotExist("baja");

       if (fechaDesde != null) {
          query.whereGreaterThan("aprobacion", fechaDesde);
       }

       if (politician != null) {
          // A one-element list makes whereContainedIn match only questions whose candidato is this
          // politician.
          List<ParseObject> list = new ArrayList<ParseObject>();
          list.add(politician);
          query.whereContainedIn("candidato", list);
          query.setLimit(100);
       }

       // Ascending order keeps the cursor scheme working, since the last row of each batch has the
       // latest approval date.
       query.addAscendingOrder("aprobacion");

       return query.findInBackground();
    }

    /**
     * Only candidates flagged habilitado are returned. No limit is set, so the server's default
     * result limit applies.
     */
    public Task<List<ParseObject>> getEnabledPoliticians() {
       ParseQuery<ParseObject> query = ParseQuery.getQuery("Candidato");
       query.whereEqualTo("habilitado", true);
       return query.findInBackground();
    }

    /**
     * Uses the same includes as getQuestions, so one question can be shown with its candidate and
     * author. Like any getFirstInBackground, the task fails when no row has this id.
     */
    public Task<ParseObject> getQuestionById(String questionID) {
       ParseQuery<ParseObject> query = ParseQuery.getQuery("Pregunta");
       query.whereEqualTo("objectId", questionID);
       query.include("candidato");
       query.include("usuario");
       return query.getFirstInBackground();
    }

    /**
     * Runs the createAssignDesafio cloud function for the current user. The keys of the returned
     * map are set by that function. With no signed-in user, getObjectId throws before any request
     * is sent.
     */
    public Task<HashMap<String, Object>> getDesafio(){
       HashMap<String, Object> params = new HashMap<String, Object>();
       params.put("userId", ParseUser.getCurrentUser().getObjectId());
       return ParseCloud.callFunctionInBackground("createAssignDesafio", params);
    }

    /**
     * Sends both the challenge id and the current user's id to getNextQuestionDesafio and returns
     * whatever map it yields.
     */
    public Task<HashMap<String, Object>> getPreguntaDesafio(String desafioID){
       HashMap<String, Object> params = new HashMap<String, Object>();
       params.put("desafioId", desafioID);
       params.put("userId", ParseUser.getCurrentUser().getObjectId());
       return ParseCloud.callFunctionInBackground("getNextQuestionDesafio", params);
    }

    /**
     * Sorted by the nivel field, so list position follows level order.
     */
    public Task<List<ParseObject>> getLevels(){
       ParseQuery<ParseObject> query = ParseQuery.getQuery("Nivel");
       query.orderByAscending("nivel");
       return query.findInBackground();
    }

    /**
     * Records one answer given inside a challenge. The candidate pointer is copied from the
     * question, so the question should already carry candidato. saveInBackground fails when
     * offline, unlike saveAnswerFromUser, which queues the save.
     */
    public Task<Void> saveAnswerFromUserChallenge(boolean resultado, long sumOfTime, ParseObject desafio,
                                                   ParseObject pregunta) {
       ParseObject respuesta = new ParseObject("Respuesta");
       respuesta.put("candidato", pregunta.getParseObject("candidato"));
       respuesta.put("pregunta", pregunta);
       respuesta.put("desafio",desafio);
       respuesta.put("respondioCorrectamente", resultado);
       respuesta.put("usuario", ParseUser.getCurrentUser());
       respuesta.put("timer", sumOfTime);
       // Anyone may read the answer. Only its author and the Administrators role may change it.
       ParseACL postACL = new ParseACL();
       postACL.setRoleWriteAccess(ROLE_ADMINISTRATORS, true);
       postACL.setPublicReadAccess(true);
       postACL.setWriteAccess(ParseUser.getCurrentUser(), true);
       respuesta.setACL(postACL);
       return respuesta.saveInBackground();
    }

    /**
     * Records an answer given outside a challenge. saveEventually keeps the object locally while
     * offline and sends it once a connection returns, so the task can stay pending for a long
     * time.
     */
    public Task<Void> saveAnswerFromUser(boolean resultado, ParseObject pregunta, long sumOfTime) {
       ParseObject respuesta = new ParseObject("Respuesta");
       respuesta.put("candidato", pregunta.getParseObject("candidato"));
       respuesta.put("pregunta", pregunta);
       respuesta.put("respondioCorrectamente", resultado);
       respuesta.put("usuario", ParseUser.getCurrentUser());
       respuesta.put("timer", sumOfTime);
       ParseACL postACL = new ParseACL();
       postACL.setRoleWriteAccess(ROLE_ADMINISTRATORS, true);
       postACL.setPublicReadAccess(true);
       postACL.setWriteAccess(ParseUser.getCurrentUser(), true);
       respuesta.setACL(postACL);
       return respuesta.saveEventually();
    }

    /**
     * Returns at most the current user's three Estadistica rows with the most total answers,
     * limited to the given candidates, with each candidate loaded.
     */
    public Task<List<ParseObject>> getStatistics(List<ParseObject> candidates) {
       ParseQuery<ParseObject> statistics = ParseQuery.getQuery("Estadistica");
       statistics.whereEqualTo("usuario", ParseUser.getCurrentUser());
       statistics.setLimit(3);
       statistics.whereContainedIn("candidato", candidates);
       statistics.orderByDescending("respuestasTotales");
       statistics.include("candidato");
       return statistics.findInBackground();
    }

    /**
     * Re-reads the signed-in user from the server with the nivel pointer loaded, rather than
     * trusting fields cached on the local user object.
     */
    public Task<ParseUser> getRefreshedUser() {
       ParseQuery<ParseUser> query = ParseUser.getQuery();
       query.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
       query.include("nivel");
       return query.getFirstInBackground();
    }

    /**
     * Returns the EstadisticaPunto row with the most points for the user. With a null user the
     * filter is skipped, so the top row across all users comes back. The task fails if no row
     * matches.
     */
    public Task<ParseObject> getScoreFrom(ParseUser user) {
       ParseQuery<ParseObject> query = ParseQuery.getQuery("EstadisticaPunto");
       if (user != null) {
          query.whereEqualTo("usuario", user);
       }
       query.orderByDescending("puntos");
       return query.getFirstInBackground();
    }

    /**
     * The caller fills in the question's fields. This method only applies the shared ACL and
     * saves.
     */
    public Task<Void> saveSuggestedQuestion(ParseObject suggestedQuestion) {
       ParseACL postACL = new ParseACL();
       postACL.setRoleWriteAccess(ROLE_ADMINISTRATORS, true);
       postACL.setPublicReadAccess(true);
       postACL.setWriteAccess(ParseUser.getCurrentUser(), true);
       suggestedQuestion.setACL(postACL);

       return suggestedQuestion.saveInBackground();
    }

    /**
     * The new name is set on the cached user object at once, so it shows locally even if the save
     * later fails.
     */
    public Task<Void> updateUser(String userName) {
       final ParseUser user = ParseUser.getCurrentUser();
       user.put("nombre", userName);

       return user.saveInBackground();
    }

    /**
     * Sends any pending changes on the cached current user, queuing them while offline.
     */
    public Task<Void> saveUserCacheData() {
       return ParseUser.getCurrentUser().saveEventually();
    }

    /**
     * Returns false when there is no active network. Otherwise it returns true only when that
     * network reports being both connected and available.
     */
    public boolean isConnectedToInternet(Context context) {
        ConnectivityManager conectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
    }

    /**
     * Clears fechaDesde and respondidas from the current user, then saves synchronously on the
     * calling thread. A failed save is only printed, so the caller gets no signal.
     */
    public void resetUserData() {
        ParseUser.getCurrentUser().remove("fechaDesde");
        ParseUser.getCurrentUser().remove("respondidas");
        try {
            ParseUser.getCurrentUser().save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns challenges in which the current user is either owner or guest. With a null date it
     * returns open challenges (no finishedAt), ordered by expiresAt then createdAt, both newest
     * first. With a date it returns at most five challenges finished after it, latest finish
     * first.
     */
    public Task<List<ParseObject>> getChallengesFromUser(Date finishedAt) {
       ParseQuery<ParseObject> ownerQuery = ParseQuery.getQuery("Desafio");
       ownerQuery.whereEqualTo("ownerUser", ParseUser.getCurrentUser());
       ParseQuery<ParseObject> guestQuery = ParseQuery.getQuery("Desafio");
       guestQuery.whereEqualTo("guestUser", ParseUser.getCurrentUser());
       List<ParseQuery<ParseObject>> challengesQueryList = new ArrayList<ParseQuery<ParseObject>>();
       challengesQueryList.add(ownerQuery);
       challengesQueryList.add(guestQuery);
       // Constraints, ordering and includes added after this line apply to the combined or-query,
       // not to each branch.
       ParseQuery<ParseObject> challengesQuery = ParseQuery.or(challengesQueryList);

       if (finishedAt == null) {
          challengesQuery.whereDoesNotExist("finishedAt");
          challengesQuery.orderByDescending("expiresAt");
          challengesQuery.addDescendingOrder("createdAt");
       } else {
          challengesQuery.whereGreaterThan("finishedAt", finishedAt);
          challengesQuery.orderByDescending("finishedAt");
          challengesQuery.setLimit(5);
       }

       challengesQuery.include("ownerUser");
       challengesQuery.include("guestUser");
       challengesQuery.include("userNextTurn");
       challengesQuery.include("winnerUser");
       // A challenge opened from the list shows both players' level names.
       challengesQuery.include("ownerUser.nivel");
       challengesQuery.include("guestUser.nivel");

       return challengesQuery.findInBackground();
    }

    /**
     * Stores the current user on this device's installation record. unmatchUserToInstallation
     * removes it again.
     */
    public Task<Void> matchUserToInstallation() {
       ParseInstallation installation = ParseInstallation.getCurrentInstallation();
       installation.put("user", ParseUser.getCurrentUser());
       return installation.saveInBackground();
    }

    public Task<Void> unmatchUserToInstallation() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("user");
        return installation.saveInBackground();
    }
}
