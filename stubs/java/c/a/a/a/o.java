// Stand-in for the Play Billing library (4.0): the fixed BillingResults it answers with.
package c.a.a.a;

public final class o {
    // The field g hides the type g here, so the type is written in full.
    public static final c.a.a.a.g b = new c.a.a.a.g(3, "Client does not support acknowledging purchases.");
    public static final c.a.a.a.g f = new c.a.a.a.g(5, "SKU type can't be empty.");
    public static final c.a.a.a.g g = new c.a.a.a.g(-2, "Client does not support extra params.");
    public static final c.a.a.a.g h = new c.a.a.a.g(-2, "Client does not support offer_id_token.");
    public static final c.a.a.a.g i = new c.a.a.a.g(5, "Invalid purchase token.");
    public static final c.a.a.a.g j = new c.a.a.a.g(6, "Request could not be started.");
    public static final c.a.a.a.g k = new c.a.a.a.g(0, "");
    public static final c.a.a.a.g l = new c.a.a.a.g(-1, "Service disconnected.");
    public static final c.a.a.a.g m = new c.a.a.a.g(-3, "Timeout communicating with service.");
    public static final c.a.a.a.g n = new c.a.a.a.g(-2, "Client does not support subscriptions.");
    public static final c.a.a.a.g o = new c.a.a.a.g(-2, "Client does not support multi-item purchases.");
}
