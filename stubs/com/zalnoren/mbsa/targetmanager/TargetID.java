// Stand-in for the MBSA target id.
package com.zalnoren.mbsa.targetmanager;

public class TargetID {
}
