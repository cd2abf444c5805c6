// Stand-in for Firebase instance id: FirebaseInstanceIdInternal (never present here).
package com.google.firebase.iid.internal;

import com.google.android.gms.tasks.Task;

public interface FirebaseInstanceIdInternal {
    Task<String> getTokenTask();
}
