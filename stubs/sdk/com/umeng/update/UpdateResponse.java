// Stand-in for Umeng update's UpdateResponse (com.umeng.update), which no registry serves.
// The answer of an update check; the stand-in never has an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
