/*
 * Tracker that keeps the interface's no-op defaults and records nothing.
 */
package com.bravebex.infrastructure

import android.os.Bundle

class StubActionTracker : IActionTracker
