// Stand-in for the Play games library: Player.
package c.d.a.b.g;

public interface d_2 {
    /** getPlayerId. */
    String b();
}
