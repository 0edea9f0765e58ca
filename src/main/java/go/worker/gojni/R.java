package go.worker.gojni;

public final class R {
}
