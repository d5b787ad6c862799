// Stand-in for ARCore's Config: a session configuration with nothing to set, since the stand-in
// session has one fixed behaviour.
package com.google.ar.core

class Config(session: Session)
