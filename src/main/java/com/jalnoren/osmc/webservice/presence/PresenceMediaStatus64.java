package com.jalnoren.osmc.webservice.presence;

import com.jalnoren.webservice.presence.PresenceMediaStatus64_Android;

/**
 * The media status object (type 8202) under the name the model uses; its properties and
 * accessors are those of PresenceMediaStatus64_Android.
 */
public class PresenceMediaStatus64 extends PresenceMediaStatus64_Android
{
}
