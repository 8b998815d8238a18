/*
 * Collects subject and content pairs in a queue and, on a fixed delay, joins everything queued
 * into one message handed to a BasicMailSender. The first send, or a direct startIfNecessary call,
 * schedules the task only once through a compare-and-set on the state; after that, send only
 * enqueues. Each mail covers the time since the previous mail it produced, and that window appears
 * in the subject.
 */
package fip.utils.core.email;

import java.util.Date;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Отправляет письма по расписанию. Т.е. сперва запоминает параметры отправки сообщения,
 * при этом не отправляя сообщение сразу,а каждые n-milliseconds отправляеет пачку сообщений
 */
public class PeriodicallyMailSender {
    private static final Logger logger = LoggerFactory.getLogger(PeriodicallyMailSender.class);
    private final String subjectPrefix;
    private final BasicMailSender basicMailSender;
    private final long period;
    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * Switches once from NOT_STARTED to STARTED; it holds a state, not a future.
     */
    private final AtomicReference<State> futureRef;

    public PeriodicallyMailSender(String subjectPrefix, BasicMailSender basicMailSender, long period, ScheduledExecutorService scheduledExecutorService) {
        this.subjectPrefix = Objects.requireNonNull(subjectPrefix, "subjectPrefix");
        this.basicMailSender = Objects.requireNonNull(basicMailSender, "basicMailSender");
        // A zero or negative period is rejected because the task uses it as both the initial delay
        // and the delay between runs.
        if (period <= 0) {
            throw new IllegalArgumentException("Do not use the sender without period (" + period + ")");
        }
        this.period = period;
        this.scheduledExecutorService = Objects.requireNonNull(scheduledExecutorService, "scheduledExecutorService");
        futureRef = new AtomicReference<>(State.NOT_STARTED);
    }

    enum State {
        NOT_STARTED,
        STARTED
    }

    /**
     * Пример выходных данных:
     * <pre>
     * Subject:My SubjectContents:My message
     * Subject:Other SubjectContents:Other message
     * </pre>
     */
    public void startIfNecessary() {
        if (futureRef.compareAndSet(State.NOT_STARTED, State.STARTED)) {
            scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                // Start of the current aggregation window, set when the task is created; it moves
                // forward only after a mail is built, so empty runs widen the next window.
                long startTime = System.currentTimeMillis();
                @Override
                public void run() {
                    // When nothing is queued, no mail is built and the window stays as it is.
                    if (messages.size() <= 0) {
                        return;
                    }
                    Queue<Message> copyMessages = new ConcurrentLinkedQueue<>();
                    // Draining with poll takes only what is present, so messages added during the
                    // drain either join this batch or wait for the next run.
                    for (Message message = messages.poll(); message != null; message = messages.poll()) {
                        copyMessages.add(message);
                    }
                    final long endTime = System.currentTimeMillis();
                    final String subject = subjectPrefix + " Aggregation from " + new Date(startTime) + " till " + new Date(endTime);
                    startTime = endTime;
                    try {
                        StringBuilder contents = new StringBuilder();
                        for (Message message : copyMessages) {
                            // Each message becomes one line with no separator between the subject
                            // and the "Contents:" label, as the example above shows.
                            contents.append("Subject:").append(message.subject).append("Contents:").append(message.content).append(System.getProperty("line.separator"));
                        }
                        basicMailSender.send(subject, contents.toString());
                    } catch (RuntimeException e) {
                        logger.error("Can't send the subject {} ", subject, e);
                    }
                }
            }, period, period, TimeUnit.MILLISECONDS);
        }
    }

    private volatile Queue<Message> messages = new ConcurrentLinkedQueue<>();

    public void send(String subject, String content) {
        // Scheduling comes before enqueueing, so the very first message is picked up by the first
        // run, one period later.
        startIfNecessary();
        messages.add(new Message(subject, content));
    }


    private static class Message {
        private final String subject, content;

        private Message(String subject, String content) {
            this.subject = subject;
            this.content = content;
        }
    }

}
