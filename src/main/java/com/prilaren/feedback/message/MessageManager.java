/*
 * Runs the conversation behind the feedback screen as a singleton. Each request method queues work
 * on one background thread, calls MessageService there and reports through post, which hands the
 * result to the MessageCallback on the main thread unless stop was called in between. The executor
 * has a single thread, so requests run one at a time in the order they were made. lastMsgId grows
 * with every message noted and is the cursor for refresh, and questions decides option mode. The
 * answers to the ask and the seen marker live in the "feedback" shared preferences.
 */
package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.callback.ResultCallback;
import com.prilaren.instories.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the feedback conversation for FeedbackActivity: requests go through MessageService on a
 * background thread, and every MessageCallback call arrives on the main thread. start asks the
 * server for its questions: when it holds some and the user has written nothing yet, the screen
 * is in option mode and shows them first; choosing one ends option mode. The answers to "was
 * this solved?" are kept on the device by message id.
 */
public class MessageManager {

    /**
     * Implemented by the screen; each method runs on the main thread through post.
     * onMessagesLoaded passes back the fromMsgId that was requested, so 0 marks the first page.
     */
    public interface MessageCallback {
        void onRequestFailed();

        void onMessageReceived(Message message);

        void onInitFinished();

        void onMessagesAdded(List<Message> messages);

        void onInputDisabled();

        void onSendFailed();

        void onReplyReceived(Message message);

        void onLoadFailed();

        void onMessagesLoaded(long fromMsId, List<Message> messages);
    }

    private static final MessageManager instance = new MessageManager();

    /**
     * One thread, so a send queued after a load runs only after that load has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageCallback callback;
    private List<AppQuestion> questions = new ArrayList<>();
    /** Id of the newest message known, for refresh. */
    private long lastMsgId;
    /**
     * Raised by stop, so results of requests already running are dropped; a new request from the
     * screen (which stops on every onStop) lowers it again.
     */
    private volatile boolean stopped;

    public static MessageManager getInstance() {
        return instance;
    }

    public void setMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * The same preferences file MessageService uses for the generated user id.
     */
    private SharedPreferences prefs() {
        return MyApplication.appContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
    }

    /**
     * stopped and callback are checked when the runnable runs on the main thread, not when it is
     * queued, so a stop in between still drops the result.
     */
    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && callback != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Synchronized because it runs on the executor thread. For example, lastMsgId 5 and incoming
     * ids 9 and 7 leave it at 9; ids of 0 never change it.
     */
    private synchronized void noteMessages(List<Message> messages) {
        for (Message m : messages) {
            lastMsgId = Math.max(lastMsgId, m.getMsgId());
        }
    }

    public void start() {
        stopped = false;
        // Resets the refresh cursor, so the pages loaded next set it again from the server's ids.
        lastMsgId = 0;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    questions = MessageService.getInstance().getQuestions();
                    // The history is checked only when there are questions. For example, 3
                    // questions and a history of 2 messages empty the list, so the screen opens as
                    // a normal chat rather than in option mode.
                    if (!questions.isEmpty() && !MessageService.getInstance().getMessagesBefore(0).isEmpty()) {
                        questions = new ArrayList<>();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onInitFinished();
                        }
                    });
                } catch (Exception e) {
                    // A network, HTTP or JSON failure in either request ends in onRequestFailed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestFailed();
                        }
                    });
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    public boolean isOptionMode() {
        // True while the questions from start are kept; selectQuestion empties them after a
        // successful post.
        return !questions.isEmpty();
    }

    /** Shows the server's questions as one row of options. */
    public void loadQuestions() {
        // The row gets its own copy, so later changes to questions do not alter the row on screen.
        final Message options = Message.createOptionsMessage(new ArrayList<>(questions));
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageReceived(options);
            }
        });
    }

    /**
     * Posts the chosen question with its id. resultCallback is called on the executor thread, not
     * through post, so it is called even after stop, and whatever it does to views has to move to
     * the main thread first.
     */
    public void selectQuestion(final AppQuestion question, final ResultCallback resultCallback) {
        stopped = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Message> messages = MessageService.getInstance().postMessage(question.question, question.id);
                    noteMessages(messages);
                    // Option mode ends only after the server has stored the question; after a
                    // failure the options stay.
                    questions = new ArrayList<>();
                    resultCallback.onResult(true);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessagesAdded(messages);
                        }
                    });
                } catch (Exception e) {
                    resultCallback.onResult(false);
                }
            }
        });
    }

    public void sendMessage(final String text) {
        stopped = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Message> messages = MessageService.getInstance().postMessage(text, 0);
                    noteMessages(messages);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // postMessage always puts the user's stored message first, so index 0
                            // exists; any later entry is the server's reply.
                            callback.onMessageReceived(messages.get(0));
                            for (int i = 1; i < messages.size(); i++) {
                                callback.onReplyReceived(messages.get(i));
                            }
                        }
                    });
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSendFailed();
                        }
                    });
                }
            }
        });
    }

    /** Shows a text as the user's own, without sending it. */
    public void sendLocalMessage(String text) {
        final Message message = Message.createTextMessage(text, true);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageReceived(message);
            }
        });
    }

    /** Loads the page of messages before fromMsgId; 0 loads the newest page. */
    public void loadMessages(final long fromMsgId) {
        stopped = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // fromMsgId is normally the adapter's getFirstMsgId; 0 asks for the newest
                    // page.
                    final List<Message> messages = MessageService.getInstance().getMessagesBefore(fromMsgId);
                    noteMessages(messages);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessagesLoaded(fromMsgId, messages);
                        }
                    });
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    /** Fetches the messages newer than the newest one known. */
    public void refresh() {
        stopped = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Right after start, before any load, lastMsgId is 0, so the server is asked
                    // for every message after id 0.
                    final List<Message> messages = MessageService.getInstance().getMessagesAfter(lastMsgId);
                    // When nothing is new there is no callback at all, so the screen sees no
                    // change.
                    if (messages.isEmpty()) {
                        return;
                    }
                    noteMessages(messages);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessagesAdded(messages);
                        }
                    });
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    /** The reply on screen has been seen: remembers the newest message id seen. */
    public void onReplyShown() {
        // Writes lastMsgId under "seenMsgId": the newest id any load, send or refresh has noted,
        // not the id of a particular row.
        prefs().edit().putLong("seenMsgId", lastMsgId).apply();
    }

    public boolean isAskAnswered(long msgId) {
        // Either answer counts, because markResolved and markUnresolved both create the key, for
        // example "ask_42" for message 42.
        return prefs().contains("ask_" + msgId);
    }

    public void markResolved(long msgId) {
        prefs().edit().putBoolean("ask_" + msgId, true).apply();
    }

    public void markUnresolved(long msgId) {
        prefs().edit().putBoolean("ask_" + msgId, false).apply();
    }
}
