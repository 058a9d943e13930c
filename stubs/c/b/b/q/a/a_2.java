package c.b.b.q.a;

import c.b.a.b.i.h;

/**
 * Stand-in for Firebase's instance-id service, which gives the token task. The messaging stand-in
 * has none.
 */
public interface a_2 {
    h<String> a();
}
