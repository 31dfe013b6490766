package org.welronia.net.cas.controller;

parcelable Key;
