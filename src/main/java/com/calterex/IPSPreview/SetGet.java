package com.calterex.IPSPreview;

/**
 * Declares no members and is package-private, visible only inside com.calterex.IPSPreview.
 */
class SetGet
{
	}
