package org.weldaza.marshalone;

import com.squareup.picasso.Picasso;

import org.koin.core.context.GlobalContext;

import java.lang.reflect.Field;

/** App.onCreate starts Koin and sets Picasso's singleton, both static: undone after each test. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void reset() throws Exception {
        GlobalContext.INSTANCE.stopKoin();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
