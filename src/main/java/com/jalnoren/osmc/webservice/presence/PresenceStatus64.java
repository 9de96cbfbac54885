package com.jalnoren.osmc.webservice.presence;

import com.jalnoren.webservice.presence.PresenceStatus64_Android;

/**
 * The presence status object (type 8201) under the name the model uses; its properties and
 * accessors are those of PresenceStatus64_Android.
 */
public class PresenceStatus64 extends PresenceStatus64_Android
{
}
