package com.jetbrains.thinclient.connection
