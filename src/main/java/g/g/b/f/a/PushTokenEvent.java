package g.g.b.f.a;

/**
 * EventBus event: the push token in PushProvider is available or has changed.
 */
public class PushTokenEvent {
}
