/*
 * Hosts a Cardboard stereo view whose renderer is a SceneManager, and links it to the trigger, the
 * activity lifecycle and the default EventBus. onCreate builds the sound, scene and resources
 * managers and puts the CardboardView in a FrameLayout root. Taps and trigger presses go to
 * onCardboardTrigger, which queues a click for the render thread and vibrates. Between onStart and
 * onStop the activity is registered on the bus. ViewEvent messages add, remove, look up or show
 * and hide views in the root by tag. SpeechCommandEvent messages drive a lazily created
 * SpeechRecognizer whose first hypothesis is posted back as a SpeechResultEvent.
 */
package in.bravebex.common.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.CallbackBasedRecognitionListener;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.events.ViewEvent;
import in.bravebex.common.events.ViewResultEvent;
import in.bravebex.common.widget.CustomWebView;

import java.util.ArrayList;

public class SceneActivity extends CardboardActivity
{
    private final static String logTag = SceneActivity.class.getSimpleName();

    /**
     * Created in onCreate; onDestroy releases soundManager and resourcesManager and sets them to
     * null.
     */
    protected SoundManager soundManager = null;
    protected SceneManager sceneManager = null;
    protected ResourcesManager resourcesManager = null;
    protected Vibrator vibrator = null;

    /**
     * Holds the CardboardView and any web views added through ViewEvent; every tag lookup searches
     * this layout.
     */
    protected FrameLayout rootLayout = null;

    /**
     * Null until ensureSpeechRecognizer creates it, and null again after releaseSpeechRecognizer.
     */
    private SpeechRecognizer speechRecognizer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        soundManager = new SoundManager();
        sceneManager = new SceneManager();
        resourcesManager = new ResourcesManager(getApplicationContext());
        vibrator =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The scene manager reads this resources manager from its skybox parent provider and from
        // setSkybox, so it is set before the view can render.
        sceneManager.setResourcesManager(resourcesManager);

        rootLayout = new FrameLayout(this);

        CardboardView cardboardView = new CardboardView(this);
        // The scene manager's onNewFrame and onDrawEye run on the GL thread, which is why clicks
        // reach it only through its queue.
        cardboardView.setRenderer(sceneManager);
        rootLayout.addView(cardboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setCardboardView(cardboardView);

        // A plain tap on the view is handled the same way as the Cardboard trigger.
        cardboardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                onCardboardTrigger();
            }
        });

        // Each eye's overlay is shifted by half the interpupillary distance in opposite
        // directions; for example, an IPD of 0.064 gives an offset of 0.032.
        sceneManager.setEyeOffset(cardboardView.getInterpupillaryDistance() / 2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        soundManager.resume();
    }

    @Override
    protected void onPause()
    {
        // Sounds are paused before the superclass pauses, and an exception from super.onPause is
        // only printed, so pausing still completes.
        soundManager.pause();
        try
        {
            super.onPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCardboardTrigger()
    {
        // The click is only queued here; the renderer handles it on its next onNewFrame. The
        // vibration lasts 50 ms.
        sceneManager.queueClick();
        vibrator.vibrate(50);
    }

    @Override
    protected void onDestroy()
    {
        // Resources and sounds are released before super.onDestroy, and both fields are then set
        // to null.
        resourcesManager.releaseResources();
        resourcesManager = null;
        soundManager.release();
        soundManager = null;
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        try
        {
            EventBus bus = EventBus.getDefault();
            // The isRegistered check keeps a repeated onStart from registering the activity a
            // second time.
            if(!bus.isRegistered(this))
                bus.register(this);
        }catch (Exception e)
        {
            e.printStackTrace();

            Log.e(logTag, e.toString());
        }
    }

    @Override
    protected void onStop()
    {
        try
        {
            EventBus bus = EventBus.getDefault();

            if(bus.isRegistered(this))
                bus.unregister(this);
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e(logTag, e.toString());
        }

        // The recognizer is destroyed on every stop, so a later command 0 or 2 creates a new one.
        releaseSpeechRecognizer();
        super.onStop();
    }

    /**
     * viewId selects the action (1 add, 2 remove, 3 query, 4 visibility) and event.text is the
     * view tag; other ids do nothing. Exceptions are printed so that a bad event does not end the
     * main thread.
     */
    public void onEventMainThread(ViewEvent event)
    {
        try
        {
            switch (event.viewId)
            {
                case 1:
                    // add a hidden web view tagged with the event text
                    CustomWebView webView = new CustomWebView(this);
                    webView.setFocusable(true);
                    // The web view can take focus itself but blocks focus from reaching its
                    // children.
                    webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    webView.setFocusableInTouchMode(false);
                    webView.setVisibility(View.GONE);

                    webView.setTag(event.text);
                    // Index 0 puts the web view behind the CardboardView, because a FrameLayout
                    // draws its first child first.
                    rootLayout.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 2:
                    // remove the view with this tag
                    rootLayout.removeView(rootLayout.findViewWithTag(event.text));
                    break;
                case 3:
                    // post the view with this tag back on the bus
                    View view = rootLayout.findViewWithTag(event.text);
                    // view is null when no view has the tag; the reply still carries the tag text
                    // so a subscriber can match it to its request.
                    EventBus.getDefault().post(new ViewResultEvent(view, event.text));
                    break;
                case 4:
                    // change the visibility of the view with this tag
                    View showView = rootLayout.findViewWithTag(event.text);
                    if(showView!= null)
                    {
                        // event.flags is passed as a View visibility constant (VISIBLE, INVISIBLE
                        // or GONE).
                        showView.setVisibility(event.flags);
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Commands: 0 creates the recognizer, 1 releases it, 2 starts listening and creates it first
     * if needed, 3 stops listening if a recognizer exists; other values are ignored.
     */
    public void onEventMainThread(SpeechCommandEvent event)
    {

        switch (event.command)
        {
            case 0:
                ensureSpeechRecognizer();
                break;
            case 1:
                releaseSpeechRecognizer();
                break;
            case 2:

                ensureSpeechRecognizer();
                Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

                // Up to five hypotheses are requested, but the listener forwards only the first.
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                speechRecognizer.startListening(recognizerIntent);
                break;
            case 3:
                if(speechRecognizer != null)
                    speechRecognizer.stopListening();
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized with releaseSpeechRecognizer. A recognizer and its listener are built only when
     * the field is null, so repeated calls reuse one instance.
     */
    private synchronized void ensureSpeechRecognizer()
    {
        if(speechRecognizer == null)
        {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());

            CallbackBasedRecognitionListener listener = new CallbackBasedRecognitionListener(new IAction<Bundle>()
            {
                @Override
                public void accept(final Bundle bundle)
                {
                    String resultText = null;
                    // When the bundle is null, has no results key, or has an empty list, the event
                    // is posted with null text, so subscribers still get a reply.
                    if(bundle != null && bundle.containsKey(SpeechRecognizer.RESULTS_RECOGNITION))
                    {
                        ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                        if(results != null && !results.isEmpty())
                        {
                            resultText = results.get(0);
                            Log.d("fftf", "speech text: " + resultText);
                        }
                    }
                    EventBus.getDefault().post(new SpeechResultEvent(resultText));
                }
            });
            speechRecognizer.setRecognitionListener(listener);
        }
    }

    private synchronized void releaseSpeechRecognizer()
    {
        try
        {
            if(speechRecognizer != null)
            {
                // Setting the field to null after destroy lets the next ensureSpeechRecognizer
                // build a fresh recognizer.
                speechRecognizer.destroy();
                speechRecognizer = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
