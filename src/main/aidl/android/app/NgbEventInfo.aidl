package android.app;

parcelable NgbEventInfo;
