// Stand-in for the jwetherell augmented-reality framework's TargetedAugmentedReality (never
// published; a support Fragment in the fork the app uses, which ArActivity adds by a
// FragmentTransaction). Plain: all it has comes from AugmentedReality. Written from the app's callers
// (ar/ArFragment.java).
package com.jwetherell.augmented_reality.activity;

public class TargetedAugmentedReality extends AugmentedReality {
}
