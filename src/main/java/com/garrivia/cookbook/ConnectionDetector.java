package com.garrivia.cookbook;

/** Declared by the home screen, which checks the network itself. */
public class ConnectionDetector {
}
