package fr.lantatra.android;

public final class BuildConfig {}
