/*
 * Robolectric tests for starting a background Flutter engine. ProfileLoader must run on the main
 * thread, build one engine, run the registered Dart callback once and wire the messaging channel
 * back to the isolate, and a repeat start must change nothing. CallbackTask logs an error for an
 * unknown handle and, in key-event mode, forwards one event to its dispatcher.
 */
package app.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import app.background.BackgroundIsolate;
import app.dart.DartRunner;
import app.engine.FlutterEngineHolder;
import app.flutter.FlutterInitState;
import app.input.KeyEventDispatcher;
import app.input.KeyEventTarget;
import app.messaging.CallbackArgs;
import app.sync.ContactSyncScheduler;

import io.flutter.view.FlutterCallbackInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import result.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {
    private static final String CHANNEL = "plugins.flutter.io/firebase_messaging_background";
    /**
     * A reply sink that discards every outcome, for calls whose answer these tests ignore.
     */
    private static final MethodResult IGNORED = new MethodResult() {
        public void success(Object result) {
        }

        public void error(String code, String message, Object details) {
        }

        public void notImplemented() {
        }
    };

    @Before
    public void setUp() {
        // Reset before each test so the static context points at the current Robolectric
        // application.
        ContactSyncScheduler.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void engineStartRunsTheRegisteredCallbackOnce() throws Exception {
        List<DartRunner> runs = new ArrayList<>();
        // the UI callback reports its isolate as started, as the UI code does on start
        long handle = FlutterCallbackInformation.registerCallback(runner -> {
            runs.add(runner);
            runner.channels.get(CHANNEL).invokeFromUi("MessagingBackground#initialized", null, IGNORED);
        });
        BackgroundIsolate isolate = new BackgroundIsolate(null, null, null, 0);
        FlutterInitState initState = new FlutterInitState();
        Handler handler = new Handler(Looper.getMainLooper());
        // Run directly on the test thread, which Robolectric treats as the main thread, so the
        // main-thread check passes.
        new ProfileLoader(isolate, initState, handler, new CallbackArgs("--verbose-logging"), handle, 1).run();
        // Polls up to 500 times with 10 ms sleeps, about 5 s in all, idling the main looper on
        // each pass so work posted by the start can run, and exits as soon as the engine appears.
        for (int i = 0; i < 500 && isolate.engine == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(initState.initialized);
        DartRunner runner = ((FlutterEngineHolder) isolate.engine).dartExecutor;
        assertEquals(1, runs.size());
        assertSame(runner, runs.get(0));
        assertSame(isolate.channel, runner.channels.get(CHANNEL));
        assertSame(isolate, isolate.channel.handler);
        assertTrue(isolate.started.get());

        // once started, a further start creates no second engine
        Object engine = isolate.engine;
        // A second start with null arguments must leave the engine and the callback count as they
        // were.
        new ProfileLoader(isolate, initState, handler, null, handle, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(engine, isolate.engine);
        assertEquals(1, runs.size());
    }

    @Test
    public void engineStartOffTheMainThreadThrows() throws Exception {
        // Wrapping the loader in a FutureTask with a null result lets the exception thrown on the
        // new thread come back through get as the cause of an ExecutionException.
        FutureTask<Object> start = new FutureTask<>(new ProfileLoader(new BackgroundIsolate(null, null, null, 0),
                new FlutterInitState(), new Handler(Looper.getMainLooper()), null, 1L, 1), null);
        new Thread(start).start();
        try {
            start.get();
            // Reached only when the start did not throw.
            throw new AssertionError("no exception");
        } catch (ExecutionException e) {
            assertEquals("ensureInitializationComplete must be called on the main thread", e.getCause().getMessage());
        }
    }

    @Test
    public void unregisteredHandleCreatesTheEngineButRunsNothing() {
        FlutterInitState initState = new FlutterInitState();
        // Initialization is started first so the task gets as far as creating the engine, and -1
        // is a handle that was never registered.
        initState.startInitialization(RuntimeEnvironment.getApplication());
        BackgroundIsolate isolate = new BackgroundIsolate(null, null, null, 0);
        new CallbackTask(isolate, initState, null, -1L).run();

        assertNotNull(isolate.engine);
        assertNull(isolate.channel);
        // Index 1 is the second entry under this tag, which must be the lookup failure.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("FLTFireBGExecutor").get(1);
        assertEquals(Log.ERROR, last.type);
        assertEquals("Failed to find registered callback", last.msg);
    }

    @Test
    public void keyEventModeHandsTheEventToItsDispatcher() {
        KeyEventDispatcher dispatcher = new KeyEventDispatcher();
        // Down time 100, event time 250, ACTION_UP on KEYCODE_A with repeat count 0.
        KeyEvent event = new KeyEvent(100L, 250L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0);
        new CallbackTask(dispatcher, new KeyEventTarget(0x61L), 42L, event).run();

        assertEquals(1, dispatcher.sent.size());
        // The recorded tuple holds false, the target's value, the 42 passed to the task and the
        // event time 250; the down time 100 does not appear.
        assertArrayEquals(new Object[] {false, 0x61L, 42L, 250L}, dispatcher.sent.get(0));
    }
}
