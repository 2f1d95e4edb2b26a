package com.quavorio.picklejobsltd.baseclasses;

/**
 * Base of the screens that host fragments (the map screen). Everything it offers comes from
 * PickleActivity, which is already a support FragmentActivity; the type stays so that views
 * shown over the map can name their host.
 */
public abstract class PickleFragmentActivity extends PickleActivity {

}
