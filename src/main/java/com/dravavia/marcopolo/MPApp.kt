/*
 * Keeps the application in the companion's instance, commits the LoadSir setup with loading, empty
 * and error callbacks (loading as default), and tracks live activities through lifecycle
 * callbacks. An activity enters the activities list in onActivityCreated and leaves it in
 * onActivityDestroyed, so the list holds exactly the activities between those events; exitAll in
 * the utilities reads it to finish them all.
 */
package com.dravavia.marcopolo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.kingja.loadsir.core.LoadSir

class MPApp : Application() {

    /**
     * The activities that are created and not yet destroyed, so exitAll can close them.
     */
    val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading MPApp.instance before this line has run throws.
        instance = this

        // Committed in Application.onCreate, which runs before any activity is created.
        LoadSir.beginBuilder()
                .addCallback(LoadingCallback())
                .addCallback(EmptyCallback())
                .addCallback(ErrorCallback())
                .setDefaultCallback(LoadingCallback::class.java)
                .commit()

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        lateinit var instance: MPApp
    }
}
