package app.callbacks;

/**
 * Marks the activity that hosts the sign-up form fragments. The fragments keep it and cast it
 * back to that activity to hand over what the user typed.
 */
public interface ActivityCallbacks {
}
