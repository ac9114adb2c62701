package app.state.tracker;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.executor.ExecutorProvider;
import app.state.listener.StateListener;

/**
 * A {@link StateTracker} is a base class for trackers that hold a state and notify
 * listeners of its changes.
 */
public abstract class StateTracker<T> {

   private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

   /**
    * The {@link Context} associated with this tracker.
    */
   protected final Context appContext;

   /**
    * The {@link ExecutorProvider} instance associated with this tracker.
    */
   protected final ExecutorProvider taskExecutor;

   private final Object lock = new Object();
   private final Set<StateListener<T>> listeners = new LinkedHashSet<>();
   T state;

   StateTracker(Context context, ExecutorProvider taskExecutor) {
      // Keeps the application context, not the one passed in.
      appContext = context.getApplicationContext();
      this.taskExecutor = taskExecutor;
   }

   /**
    * Add an {@link StateListener} to listen to tracker changes.
    *
    * @param listener The {@link StateListener} to add
    */
   public void addListener(StateListener<T> listener) {
      synchronized (lock) {
         if (listeners.add(listener)) {
            // Only the first listener triggers the initial read and startTracking; every newly
            // added listener gets the current state immediately, under the lock.
            if (listeners.size() == 1) {
               state = readInitialState();
               Logger.get().debug(TAG,
                     String.format("%s: initial state = %s", getClass().getSimpleName(), state));
               startTracking();
            }
            listener.onStateChanged(state);
         }
      }
   }

   /**
    * Removes an {@link StateListener} from listening to state changes.
    *
    * @param listener The {@link StateListener} to remove
    */
   public void removeListener(StateListener<T> listener) {
      synchronized (lock) {
         // stopTracking runs only when the last listener leaves; removing an unknown listener does
         // nothing.
         if (listeners.remove(listener) && listeners.isEmpty()) {
            stopTracking();
         }
      }
   }

   /**
    * Sets {@link #state} to {@code newState} and notifies any listeners of the new state.
    *
    * @param newState The state to set
    */
   public void setState(final T newState) {
      synchronized (lock) {
         // Equal values are skipped; a null newState replacing a non-null state still counts as a
         // change.
         if (state != newState && (state == null || !state.equals(newState))) {
            state = newState;
            // The copy keeps later add or remove calls from affecting this dispatch.
            final List<StateListener<T>> listenersList = new ArrayList<>(listeners);
            taskExecutor.getExecutor().execute(new Runnable() {
               @Override
               public void run() {
                  for (StateListener<T> listener : listenersList) {
                     // Reads the field when the task runs, so a later setState before then
                     // delivers the newer value.
                     listener.onStateChanged(state);
                  }
               }
            });
         }
      }
   }

   /**
    * Implement this method to set an initial value for {@link #state}.
    */
   public abstract T readInitialState();

   /**
    * Implement this method to start tracking in the subclass.
    */
   public abstract void startTracking();

   /**
    * Implement this method to stop tracking in the subclass.
    */
   public abstract void stopTracking();
}
