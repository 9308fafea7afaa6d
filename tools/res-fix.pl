#!/usr/bin/perl
# Make aapt2-era library resources readable by Debian's aapt (v1, API 29 framework).
# Usage: res-fix.pl RESDIR...   (edits files in place)
use strict; use warnings; use File::Find;
my %macro; my @files;
for my $dir (@ARGV) { find(sub { push @files, $File::Find::name if /\.xml$/ }, $dir); }
# 1. collect <macro name="x">value</macro> (aapt2 only) from values*/ files
for my $f (grep { m{/values[^/]*/[^/]+\.xml$} } @files) {
  open my $in, '<', $f or die; local $/; my $s = <$in>; close $in;
  while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2; }
}
for my $f (@files) {
  open my $in, '<', $f or die; local $/; my $s = <$in>; close $in; my $o = $s;
  $s =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\s*?\n?}{}gs;
  for (1..5) { last unless $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge; }
  # <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
  $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  $s =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  # framework attrs re-declared with a format inside declare-styleable
  $s =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  $s =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
  # <dimen>30%</dimen> (fraction) is aapt2-only; aapt takes it as <item type="dimen">
  $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  # aapt2 lets layouts/xml refer to ids declared later ("@id/x"); aapt wants "@+id/x"
  $s =~ s{="\@id/}{="\@+id/}g unless $f =~ m{/values[^/]*/[^/]+\.xml$};
  if ($s ne $o) { open my $out, '>', $f or die; print $out $s; close $out; }
}
