/*
 * Application subclass with no overrides, so it keeps the default behaviour.
 */
package com.example

import android.app.Application

class MyApplication : Application()
